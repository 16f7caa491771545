/*
 * Persists one JSON record of an installation of this app's own package under the no-backup
 * directory and moves it through its states. createJournal writes a record only when none exists.
 * updateState and markVerified rewrite it after matching session id and token. archiveInstallation
 * and archiveSuperseded rename the file to a unique archive name once the installed version
 * confirms the outcome, so createJournal can start again. All of these hold the static LOCK. They
 * go through readJournal and writeJournal, which recheck the directory, the size window, the
 * package name and the absence of stray .bak or .new files.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AtomicFile;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class InstallationJournal {

	/**
	 * Static, so every instance in the process serializes its journal reads and writes on the same
	 * monitor.
	 */
	public static final Object LOCK = new Object();
	/**
	 * Supplies the 16 bytes behind each new record's token.
	 */
	public static final SecureRandom random = new SecureRandom();
	public final Context context;
	public final AtomicFile atomicFile;
	public final File journalDir;
	public final File journalFile;

	public InstallationJournal(Context context) {
		try {
			// Throws NullPointerException at once on a null context.
			context.getClass();
			Context applicationContext = context.getApplicationContext();
			this.context = applicationContext;
			// The no-backup directory is resolved to its canonical form here, so later
			// canonical-versus-absolute comparisons of paths under it differ only when a link
			// redirects them. An IOException from this call is rethrown unchecked by the catch.
			this.journalDir = new File(applicationContext.getNoBackupFilesDir().getCanonicalFile(), "application-update-journal");
			this.journalFile = new File(this.journalDir, "installation.json");
			this.atomicFile = new AtomicFile(this.journalFile);
		} catch (Throwable th) {
			throw rethrowUnchecked(th);
		}
	}

	public final InstallationRecord createJournal(int sessionId, long previousVersionCode, long expectedVersionCode, String expectedSha256) throws IOException {
		InstallationRecord record;
		synchronized (LOCK) {
			// Refuses to replace an existing record: while a journal still reads back, this
			// throws, and the journal must be archived first.
			if (readJournal() == null) {
				long currentTimeMillis = System.currentTimeMillis();
				byte[] tokenBytes = new byte[16];
				random.nextBytes(tokenBytes);
				// The token is the 16 random bytes joined with ByteFormatter. It ties later
				// updateState, markVerified and archive calls to this exact record, which starts
				// in PREPARED with equal created and updated times.
				String token = ArrayUtils.joinToString(tokenBytes, "", new ByteFormatter(2), 30);
				String packageName = this.context.getPackageName();
				packageName.getClass();
				record = new InstallationRecord(token, sessionId, packageName, previousVersionCode, expectedVersionCode, expectedSha256, InstallStage.PREPARED, currentTimeMillis, currentTimeMillis);
				writeJournal(record);
			} else {
				throw new IllegalStateException("Check failed.");
			}
		}
		return record;
	}

	public final void archiveSuperseded(InstallationRecord installationRecord) throws PackageManager.NameNotFoundException, IOException, JSONException {
		synchronized (LOCK) {
			this.context.getClass();
			if (Utils.isContextValid(this.context)) {
				// Runs only when the context is valid and this app's package name equals one fixed
				// value; any other package throws.
				if (Utils.areEqual(this.context.getPackageName(), "com.example.is_it_distylium.v046prod")) {
					InstallationRecord readJournal = readJournal();
					if (readJournal == null) {
						throw new IllegalStateException("Required value was null.");
					} else if (readJournal.equals(installationRecord)) {
						if (readJournal.packageName.equals(this.context.getPackageName())) {
							PackageManager packageManager = this.context.getPackageManager();
							PackageInstaller packageInstaller = packageManager.getPackageInstaller();
							packageInstaller.getClass();
							// Superseded means the installed version is already newer than the
							// record expected. For example, expected 46 with 47 installed passes;
							// an equal or older version throws.
							long packageVersionCode = getPackageVersionCode(packageManager, this, readJournal);
							long expectedVersionCode = readJournal.expectedVersionCode;
							if (packageVersionCode > expectedVersionCode) {
								ensureJournalDirectory();
								// Neither the .bak nor the .new companion may exist, and each path
								// must not resolve through a link, before the journal is renamed.
																Iterator<String> suffixes = Utils.listOf(new String[]{".bak", ".new"}).iterator();
								while (suffixes.hasNext()) {
									String next = suffixes.next();
									File file = new File(this.journalFile.getPath() + next);
									if (!file.exists()) {
										if (!Utils.areEqual(file.getCanonicalFile(), file.getAbsoluteFile())) {
											throw new IllegalStateException("Check failed.");
										}
									} else {
										throw new IllegalStateException("Check failed.");
									}
								}
								// The journal must be a regular file, not reached through a link,
								// holding 1 to 16384 bytes, the same window readJournal and
								// writeJournal enforce.
								if (this.journalFile.isFile()) {
									if (Utils.areEqual(this.journalFile.getCanonicalFile(), this.journalFile.getAbsoluteFile())) {
										long length = this.journalFile.length();
										// The journal is limited to 16384 bytes.
										if (1 <= length && length < 16385) {
											StringBuilder sb = new StringBuilder();
											sb.append("installation-");
											sb.append(readJournal.token);
											sb.append("-");
											sb.append("SUPERSEDED");
											sb.append("-");
											sb.append(packageVersionCode);
											sb.append(".json");
											// With installed version 47, the archive name is
											// installation-<token>-SUPERSEDED-47.json. It must be
											// new and not redirected, so a rerun never overwrites
											// an earlier archive.
											File archiveFile = new File(this.journalDir, sb.toString());
											if (!Utils.areEqual(archiveFile.getCanonicalFile(), archiveFile.getAbsoluteFile())) {
												throw new IllegalStateException("Check failed.");
											}
											if (archiveFile.exists()) {
												throw new IllegalStateException("Check failed.");
											}
											// If the recorded session still exists, it must be for
											// the recorded package, list this app as installer and
											// appear among getMySessions before it is abandoned. A
											// session that is already gone skips this block.
											PackageInstaller.SessionInfo sessionInfo = packageInstaller.getSessionInfo(readJournal.sessionId);
											if (sessionInfo != null) {
												if (!Utils.areEqual(sessionInfo.getAppPackageName(), readJournal.packageName)) {
													throw new IllegalStateException("Check failed.");
												} else if (!Utils.areEqual(sessionInfo.getInstallerPackageName(), this.context.getPackageName())) {
													throw new IllegalStateException("Check failed.");
												} else {
													List<PackageInstaller.SessionInfo> mySessions = packageInstaller.getMySessions();
													mySessions.getClass();
													if (!mySessions.isEmpty()) {
														Iterator<PackageInstaller.SessionInfo> sessions = mySessions.iterator();
														boolean found = false;
														while (sessions.hasNext()) {
															if (sessions.next().getSessionId() == readJournal.sessionId) {
																found = true;
															}
														}
														if (found) {
															packageInstaller.abandonSession(readJournal.sessionId);
														} else {
															throw new IllegalStateException("Check failed.");
														}
													} else {
														throw new IllegalStateException("Check failed.");
													}
												}
											}
											// After abandoning, the session must be gone and the
											// installed version unchanged from the first reading,
											// so the archive name still states the version
											// actually installed.
											if (packageInstaller.getSessionInfo(readJournal.sessionId) != null) {
												throw new IllegalStateException("Check failed.");
											} else if (getPackageVersionCode(packageManager, this, readJournal) == packageVersionCode) {
												this.context.getClass();
												if (Utils.isContextValid(this.context)) {
													// The journal is re-read to confirm it still equals
													// the record the checks were made against before it
													// is renamed.
													if (Utils.areEqual(readJournal(), readJournal)) {
														if (this.journalFile.renameTo(archiveFile)) {
															if (this.journalFile.exists()) {
																throw new IllegalStateException("Check failed.");
															} else if (archiveFile.isFile()) {
																// The renamed file must be the only copy and must
																// parse back to the same record, which shows the
																// rename moved the exact journal.
																InstallationRecord archived = Utils.parseRecord(new JSONObject(new String(Closeables.readBytes(archiveFile), ByteUtils.UTF_8)));
																if (archived.equals(readJournal)) {
																	Log.i("PMPUpdate", "PMP_SUPERSEDED_INSTALLATION_ARCHIVED");
																	return;
																}
																throw new IllegalStateException("Check failed.");
															} else {
																throw new IllegalStateException("Check failed.");
															}
														} else {
															throw new IllegalStateException("Check failed.");
														}
													} else {
														throw new IllegalStateException("Check failed.");
													}
												} else {
													throw new IllegalStateException("Check failed.");
												}
											} else {
												throw new IllegalStateException("Check failed.");
											}
										} else {
											throw new IllegalStateException("Check failed.");
										}
									} else {
										throw new IllegalStateException("Check failed.");
									}
								} else {
									throw new IllegalStateException("Check failed.");
								}
							} else {
								throw new IllegalStateException("Check failed.");
							}
						} else {
							throw new IllegalStateException("Check failed.");
						}
					} else {
						throw new IllegalStateException("Check failed.");
					}
				} else {
					throw new IllegalStateException("Check failed.");
				}
			} else {
				throw new IllegalStateException("Check failed.");
			}
		}
	}

	/**
	 * Reads this app's installed version and requires the record to name the same package. API 28
	 * and later give the long version code; older releases give the int versionCode widened to
	 * long.
	 */
	public static final long getPackageVersionCode(PackageManager packageManager, InstallationJournal installationJournal, InstallationRecord installationRecord) throws PackageManager.NameNotFoundException {
		long versionCode;
		PackageInfo packageInfo = packageManager.getPackageInfo(installationJournal.context.getPackageName(), 0);
		if (Utils.areEqual(packageInfo.packageName, installationRecord.packageName)) {
			if (Build.VERSION.SDK_INT >= 28) {
				versionCode = packageInfo.getLongVersionCode();
			} else {
				versionCode = (long) packageInfo.versionCode;
			}
			return versionCode;
		}
		Logger.stateError("Check failed.");
		return 0;
	}

	public final InstallationRecord getJournal() {
		InstallationRecord installationRecord;
		// Taking LOCK keeps this read from interleaving with a write or archive done through this
		// class.
		synchronized (LOCK) {
			installationRecord = readJournal();
		}
		return installationRecord;
	}

	public final InstallationRecord updateState(int sessionId, String token, InstallStage installState) throws SyncFailedException {
		InstallationRecord installationRecord;
		InstallationRecord updated;
		synchronized (LOCK) {
			InstallationRecord current = readJournal();
			if (current == null) {
				throw new IllegalStateException("Required value was null.");
			} else if (current.sessionId != sessionId) {
				throw new IllegalStateException("Check failed.");
			} else if (!current.token.equals(token)) {
				throw new IllegalStateException("Check failed.");
			} else if (installState == InstallStage.VERIFIED_INSTALLED) {
				throw new IllegalStateException("Check failed.");
			} else {
				// Asking for the current state returns the record unchanged, without a write; any
				// other move must pass Functions.canTransition.
				if (current.state != installState) {
					if (Functions.canTransition(current.state, installState)) {
						// updatedAt never moves backwards: with a stored 1000 and a clock reading
						// 900, the new record keeps 1000.
						updated = InstallationRecord.withState(current, installState, Math.max(System.currentTimeMillis(), current.updatedAt));
						writeJournal(updated);
					} else {
						throw new IllegalStateException("Check failed.");
					}
				} else {
					updated = current;
				}
				installationRecord = updated;
			}
		}
		return installationRecord;
	}

	public final InstallationRecord markVerified(long packageVersionCode, String token, int sessionId) throws SyncFailedException {
		InstallationRecord updated;
		synchronized (LOCK) {
			InstallationRecord current = readJournal();
			if (current == null) {
				throw new IllegalStateException("Required value was null.");
			} else if (current.sessionId != sessionId) {
				throw new IllegalStateException("Check failed.");
			} else if (!current.token.equals(token)) {
				throw new IllegalStateException("Check failed.");
			} else if (current.state != InstallStage.SUCCESS_REPORTED) {
				throw new IllegalStateException("Check failed.");
			} else if (packageVersionCode == current.expectedVersionCode) {
				updated = InstallationRecord.withState(current, InstallStage.VERIFIED_INSTALLED, Math.max(System.currentTimeMillis(), current.updatedAt));
				writeJournal(updated);
			} else {
				throw new IllegalStateException("Check failed.");
			}
		}
		return updated;
	}

	public final String archiveInstallation(InstallationRecord installationRecord, long packageVersionCode) {
		try {
			String str;
			synchronized (LOCK) {
				InstallationRecord current = readJournal();
				if (current == null) {
					throw new IllegalStateException("Required value was null.");
				} else if (!current.equals(installationRecord)) {
					throw new IllegalStateException("Check failed.");
				} else {
					// Only VERIFIED_INSTALLED, FAILURE_REPORTED and CANCELLED records can be
					// archived; state keeps VERIFIED_INSTALLED for the comparison below.
					InstallStage[] installStateArr = new InstallStage[3];
					InstallStage state = installStateArr[0] = InstallStage.VERIFIED_INSTALLED;
					installStateArr[1] = InstallStage.FAILURE_REPORTED;
					installStateArr[2] = InstallStage.CANCELLED;
					if (Utils.setOf(installStateArr).contains(current.state)) {
						long expectedVersion;
						// A verified install must show the expected version, while a failed or
						// cancelled one must still show the previous version. With previous 45 and
						// expected 46, a CANCELLED record needs 45.
						if (current.state == state) {
							expectedVersion = current.expectedVersionCode;
						} else {
							expectedVersion = current.previousVersionCode;
						}
						if (packageVersionCode == expectedVersion) {
							PackageManager packageManager = this.context.getPackageManager();
							// A session still open for the record blocks archiving; it is checked
							// again right before the rename.
							if (packageManager.getPackageInstaller().getSessionInfo(current.sessionId) != null) {
								throw new IllegalStateException("Installation session remains active.");
							} else {
								PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
								if (Utils.areEqual(packageInfo.packageName, current.packageName)) {
									// The installed version is read here with the same API-level
									// split as getPackageVersionCode and must equal the version
									// chosen above.
									long installedVersion = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : (long) packageInfo.versionCode;
									if (installedVersion != expectedVersion) {
										throw new IllegalStateException("Check failed.");
									} else {
										ensureJournalDirectory();
																				Iterator<String> suffixes = Utils.listOf(new String[]{".bak", ".new"}).iterator();
										while (true) {
											if (!suffixes.hasNext()) {
												// Reached once the loop has confirmed that no .bak
												// or .new file exists; the journal must then be a
												// file of 1 to 16384 bytes.
												if (!this.journalFile.isFile()) {
													throw new IllegalStateException("Check failed.");
												} else {
													long length = this.journalFile.length();
													if (1 > length || length >= 16385) {
														throw new IllegalStateException("Check failed.");
													} else {
														StringBuilder sb = new StringBuilder();
														sb.append("installation-");
														sb.append(current.token);
														sb.append("-");
														sb.append(current.state.name());
														sb.append(".json");
														// The returned archive name is
														// installation-<token>-<STATE>.json, for example
														// installation-<token>-CANCELLED.json.
														str = sb.toString();
														File file = new File(this.journalDir, str);
														if (!Utils.areEqual(file.getCanonicalFile(), file.getAbsoluteFile())) {
															throw new IllegalStateException("Check failed.");
														} else if (file.exists()) {
															throw new IllegalStateException("Check failed.");
														} else if (packageManager.getPackageInstaller().getSessionInfo(current.sessionId) != null) {
															throw new IllegalStateException("Check failed.");
														} else if (!this.journalFile.renameTo(file)) {
															throw new IllegalStateException("Unable to archive installation evidence.");
														} else if (this.journalFile.exists()) {
															throw new IllegalStateException("Check failed.");
														} else if (file.isFile()) {
															// The archive is read back in full, and it must fit
															// the same size window and parse to the record that
															// was renamed.
															byte[] archivedBytes = Closeables.readBytes(file);
															int length2 = archivedBytes.length;
															if (1 <= length2 && length2 < 16385) {
																if (Utils.parseRecord(new JSONObject(new String(archivedBytes, ByteUtils.UTF_8))).equals(current)) {
																	return str;
																}
																throw new IllegalStateException("Check failed.");
															}
															throw new IllegalStateException("Check failed.");
														} else {
															throw new IllegalStateException("Check failed.");
														}
													}
												}
											} else {
												File companionFile = new File(this.journalFile.getPath() + suffixes.next());
												if (!companionFile.exists()) {
													if (!Utils.areEqual(companionFile.getCanonicalFile(), companionFile.getAbsoluteFile())) {
														throw new IllegalStateException("Check failed.");
													}
												} else {
													throw new IllegalStateException("Check failed.");
												}
											}
										}
									}
								} else {
									throw new IllegalStateException("Check failed.");
								}
							}
						} else {
							throw new IllegalStateException("Check failed.");
						}
					} else {
						throw new IllegalStateException("Check failed.");
					}
				}
			}
		} catch (Throwable th) {
			// Checked IOException, JSONException and NameNotFoundException from the steps above
			// leave through rethrowUnchecked, so the method declares none of them.
			throw rethrowUnchecked(th);
		}
	}

	public final void ensureJournalDirectory() throws IOException {
		File file = this.journalDir;
		// A false result from mkdirs is accepted as long as the path is a directory afterwards.
		if (!file.exists() && !file.mkdirs() && !file.isDirectory()) {
			Logger.stateError("Check failed.");
		} else if (file.isDirectory()) {
			// Both the directory and the journal path must resolve to themselves, so neither may
			// be reached through a symbolic link.
			if (Utils.areEqual(file.getCanonicalFile(), file.getAbsoluteFile())) {
				if (!Utils.areEqual(this.journalFile.getCanonicalFile(), this.journalFile.getAbsoluteFile())) {
					Logger.stateError("Check failed.");
				}
			} else {
				Logger.stateError("Check failed.");
			}
		} else {
			Logger.stateError("Check failed.");
		}
	}

	public final InstallationRecord readJournal() {
		try {
			ensureJournalDirectory();
			byte[] journalBytes;
			try {
				FileInputStream stream = this.atomicFile.openRead();
				try {
					// Reading at most 16385 bytes is enough to detect an oversized file. A count
					// of 16385 means the journal exceeds 16384 bytes, and 0 means it is empty;
					// both throw below.
					byte[] buffer = new byte[16385];
					int bytesRead = 0;
					while (bytesRead < 16385) {
						int read = stream.read(buffer, bytesRead, 16385 - bytesRead);
						if (read < 0) {
							break;
						}
						// A zero-byte read with space left in the buffer is treated as an error
						// rather than retried.
						if (read > 0) {
							bytesRead += read;
						} else {
							throw new IllegalStateException("Check failed.");
						}
					}
					if (1 > bytesRead || bytesRead >= 16385) {
						throw new IllegalStateException("Check failed.");
					}
					journalBytes = Arrays.copyOf(buffer, bytesRead);
				} catch (Throwable th) {
					// The stream is closed on both the failure and success paths through
					// Closeables.closeFinally.
					Closeables.closeFinally(stream, th);
					throw th;
				}
				Closeables.closeFinally(stream, null);
			} catch (FileNotFoundException unused) {
				// No journal: leftover backup or temporary files are rejected.
				if (!this.journalFile.exists()) {
					if (!new File(this.journalFile.getPath() + ".bak").exists()) {
						if (!new File(this.journalFile.getPath() + ".new").exists()) {
							return null;
						}
						Logger.stateError("Check failed.");
						return null;
					}
					Logger.stateError("Check failed.");
					return null;
				}
				Logger.stateError("Check failed.");
				return null;
			}
			InstallationRecord record = Utils.parseRecord(new JSONObject(new String(journalBytes, ByteUtils.UTF_8)));
			// A record naming another package is rejected, so readJournal only returns records for
			// this app's own package.
			if (record.packageName.equals(this.context.getPackageName())) {
				return record;
			}
			Logger.stateError("Check failed.");
			return null;
		} catch (Throwable th) {
			throw rethrowUnchecked(th);
		}
	}

	public final void writeJournal(InstallationRecord installationRecord) throws SyncFailedException {
		try {
			ensureJournalDirectory();
			// The record is validated and must name this app, so only records that readJournal
			// would accept are written.
			installationRecord.validate();
			String packageName = installationRecord.packageName;
			if (packageName.equals(this.context.getPackageName())) {
				installationRecord.validate();
				// The JSON carries schema 1 and every record field. Because the write is read back
				// and compared, these keys must round-trip through Utils.parseRecord to an equal
				// record.
				byte[] bytes = new JSONObject().put("schema", 1).put("token", installationRecord.token).put("session_id", installationRecord.sessionId).put("package_name", packageName).put("previous_version_code", installationRecord.previousVersionCode).put("expected_version_code", installationRecord.expectedVersionCode).put("expected_sha256", installationRecord.expectedSha256).put("state", installationRecord.state.name()).put("created_at", installationRecord.createdAt).put("updated_at", installationRecord.updatedAt).toString().getBytes(ByteUtils.UTF_8);
				bytes.getClass();
				int length = bytes.length;
				// The serialized size must fall in the same 1 to 16384-byte window that
				// readJournal enforces, or the record could not be read back.
				if (1 <= length && length < 16385) {
					AtomicFile atomicFile = this.atomicFile;
					FileOutputStream fileOutputStreamStartWrite = atomicFile.startWrite();
					try {
						fileOutputStreamStartWrite.write(bytes);
						fileOutputStreamStartWrite.flush();
						// Flushing and syncing the descriptor before finishWrite puts the bytes on
						// disk before AtomicFile makes the new file the journal.
						fileOutputStreamStartWrite.getFD().sync();
						atomicFile.finishWrite(fileOutputStreamStartWrite);
					} catch (Exception e) {
						// failWrite discards the partial new file so the previous journal stays in
						// place, and then the original exception propagates.
						atomicFile.failWrite(fileOutputStreamStartWrite);
						throw e;
					}
					// Reading back and comparing catches a write whose stored content differs from
					// the record passed in.
					if (!Utils.areEqual(readJournal(), installationRecord)) {
						Logger.stateError("Check failed.");
						return;
					}
					return;
				}
				Logger.stateError("Check failed.");
				return;
			}
			Logger.stateError("Check failed.");
		} catch (Throwable th) {
			throw rethrowUnchecked(th);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
