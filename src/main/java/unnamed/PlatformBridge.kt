/*
 * Combines several unrelated Android-side roles in one class, and each constructor picks the role
 * by setting `kind` and filling the three untyped slots `primary`, `secondary` and `context`.
 * Every method casts those slots to the types its role needs, so a method called on an instance
 * built for another role fails with ClassCastException. The largest role is an in-app update
 * transaction: prepare, commit, cancel, abandon, report failure, read status and archive, all
 * driven through an InstallationJournal and guarded by the companion locks. Other roles cover the
 * Flutter SharedPreferencesAsyncApi on a serial IO context, a chain of secure-storage callbacks
 * selected by `kind` in onSuccess and onFailure, an event channel handler, key event redispatch,
 * startup initializers, attribute-based drawable and font loading, and window layout tracking.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.text.Selection
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import com.example.is_it_distylium.v046prod.R
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApi
import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.Serializable
import java.io.SyncFailedException
import java.nio.ByteBuffer
import java.security.Key
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.Objects
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.xmlpull.v1.XmlPullParserException

class PlatformBridge : MessageHandler, ResultCallback, SharedPreferencesAsyncApi, ValueFlow {

    /**
     * Role selector fixed at construction. onSuccess and onFailure branch on it directly; every
     * other method assumes the instance came from the matching constructor.
     */
    @JvmField
    val kind: Int

    /**
     * First untyped slot; its type depends on `kind`. Examples: PackageManager for kind 1,
     * InstallationJournal for kind 2, the responder array for kind 14, the TypedArray for kind 20.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second untyped slot. Examples: InstallationJournal for kind 1, UpdateInstaller for kind 2,
     * the redispatched-event set for kind 14, the single-threaded coroutine context for kind 17.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Usually the application Context. For other roles it holds the key event target, the window
     * layout map, the owning channel bridge or the pending storage call.
     */
    @JvmField
    var context: Any? = null

    companion object {
        @JvmField
        @Volatile
        var instance: PlatformBridge? = null

        /**
         * Kind 7 instance that getSessionInstance builds on its first call and returns on later
         * calls.
         */
        @JvmField
        var sessionInstance: PlatformBridge? = null

        /**
         * Monitor held only while getInstance creates the singleton.
         */
        @JvmField
        val instanceLock = Any()

        /**
         * Serializes getSessionStatus and archiveSession. Java monitors are reentrant, so
         * archiveSession can call getSessionStatus on the same thread while holding this lock.
         */
        @JvmField
        val statusLock = Any()

        /**
         * Serializes the journal-changing operations so only one transaction step runs at a time.
         * prepareInstallation calls getSessionStatus and archiveSession while holding it, so code
         * holding both locks always takes sessionLock first and statusLock second.
         */
        @JvmField
        val sessionLock = Any()

        /**
         * Preference key under which the wrapped storage key lives in the key-store preference
         * files; the kind 9 branch of onSuccess reads and rewrites the value stored under it.
         */
        const val KEY_WRAPPED = "AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK"

        /**
         * Takes signers from signingInfo on API 28 and later and from the legacy signatures array
         * before that. A missing or empty signer list fails check() with IllegalStateException.
         * Each certificate's bytes are hashed with SHA-256 and joined through ByteFormatter. The
         * result is a set, so comparisons in verifyInstalledApk ignore signer order and
         * duplicates.
         */
        @JvmStatic
        @Throws(IOException::class, NoSuchAlgorithmException::class)
        fun getSignatureDigests(info: PackageInfo): Set<String> {
            val signers: Array<Signature>? = if (Build.VERSION.SDK_INT >= 28) {
                checkNotNull(info.signingInfo).apkContentsSigners
            } else {
                info.signatures
            }
            checkNotNull(signers)
            check(signers.size != 0)
            val digests = ArrayList<String>(signers.size)
            for (signature in signers) {
                val digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
                digests.add(digest.joinToString("", transform = ByteFormatter(3)))
            }
            return digests.toSet()
        }

        // Only a single, non-split APK of a plausible size is accepted.
        @JvmStatic
        @Throws(IOException::class)
        fun getApkFile(info: PackageInfo): File {
            // applicationInfo must be present; the APK must have no split sources, and sourceDir
            // must name a regular file.
            val applicationInfo = checkNotNull(info.applicationInfo)
            val splitSourceDirs = applicationInfo.splitSourceDirs
            check(splitSourceDirs == null || splitSourceDirs.size == 0)
            val file = File(applicationInfo.sourceDir)
            check(file.isFile)
            // A canonical path that differs from the absolute path rejects a sourceDir reached
            // through a symbolic link or through "." or ".." segments.
            check(file.canonicalFile == file.absoluteFile)
            val length = file.length()
            // Accepted sizes run from 1 byte up to and including 2147483648 bytes, because the
            // upper bound is exclusive at 2147483649. A zero-length file fails this check, and so
            // does a file one byte larger than that limit.
            check(1L <= length && length < 2147483649L)
            return file
        }

        /**
         * Needs a bridge whose `context` slot holds a Context, which in practice is the kind 17
         * preferences role.
         */
        @JvmStatic
        fun getSharedPreferencesFor(
            stringCodec: PlatformBridge,
            options: SharedPreferencesPigeonOptions
        ): SharedPreferences {
            val fileName = options.fileName
            val context = stringCodec.context as Context
            // With no file name the default "<packageName>_preferences" file is opened. The private
            // mode keeps the file readable only by this app.
            return if (fileName == null) {
                context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            } else {
                context.getSharedPreferences(options.fileName, Context.MODE_PRIVATE)
            }
        }

        /**
         * The first call creates a kind 0 bridge holding the application context of whatever
         * Context is passed. Later calls ignore their argument and return the same object.
         */
        @JvmStatic
        fun getInstance(context: Context): PlatformBridge {
            if (instance == null) {
                synchronized(instanceLock) {
                    if (instance == null) {
                        instance = PlatformBridge(context, 0)
                    }
                }
            }
            return instance!!
        }

        /**
         * Wires an EngineLoader that is neither initialized nor started to a new FlutterJNI and a
         * cached thread pool. The bridge stores the loader in `primary`, the SharedFactory in
         * `secondary` and the executor in `context`.
         */
        @JvmStatic
        fun getSessionInstance(): PlatformBridge {
            if (sessionInstance == null) {
                val factory = SharedFactory(29)
                val threadFactory = NamedThreadFactory()
                threadFactory.threadCount = 0
                val executorService = Executors.newCachedThreadPool(threadFactory)
                val flutterJni = FlutterJNI()
                val loader = EngineLoader()
                loader.initialized = false
                loader.started = false
                loader.flutterJni = flutterJni
                loader.executorService = executorService
                val bridge = PlatformBridge(7)
                bridge.primary = loader
                bridge.secondary = factory
                bridge.context = executorService
                sessionInstance = bridge
            }
            return sessionInstance!!
        }

        /**
         * Packages a state with the installed version and the journal's target version. The final
         * installVerified flag is always false here, so only the verified path in getSessionStatus
         * reports true.
         */
        @JvmStatic
        fun buildSessionResult(
            currentVersionCode: Long,
            journal: InstallationRecord,
            sessionActive: Boolean,
            state: TransactionState
        ): TransactionResult {
            return TransactionResult(state, currentVersionCode, journal.expectedVersionCode, sessionActive, false)
        }
    }

    /**
     * Kind 1 is the status reader: PackageManager in `primary`, journal in `secondary`. Kind 2 is
     * the transaction driver: journal in `primary`, UpdateInstaller in `secondary`. Any other
     * value becomes the startup-initializer registry. The journal slot differs between kinds 1 and
     * 2, so getSessionStatus, archiveSession and verifyInstalledApk need kind 1, while the other
     * transaction methods need kind 2.
     */
    constructor(context: Context, requestIndex: Int) {
        kind = requestIndex
        when (requestIndex) {
            1 -> {
                val applicationContext = context.applicationContext
                this.context = applicationContext
                this.primary = applicationContext.packageManager
                this.secondary = InstallationJournal(Objects.requireNonNull(applicationContext))
            }
            2 -> {
                val applicationContext = context.applicationContext
                this.context = applicationContext
                this.primary = InstallationJournal(Objects.requireNonNull(applicationContext))
                this.secondary = UpdateInstaller(applicationContext)
            }
            else -> {
                this.context = context.applicationContext
                this.secondary = HashSet<Any>()
                this.primary = HashMap<Any, Any>()
            }
        }
    }

    /**
     * Stores the arguments in slot order: first in `primary`, second in `secondary`, third in
     * `context`. The Boolean only selects this overload over the four-argument one, which uses a
     * different slot order.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int, marker: Boolean) {
        this.kind = kind
        primary = first
        secondary = second
        context = third
    }

    /**
     * Null arguments fall back to "libapp.so" and "flutter_assets"; `extraPath` is stored as
     * given, null included.
     */
    constructor(libraryName: String?, assetsDirectory: String?, extraPath: String?) {
        kind = 6
        primary = libraryName ?: "libapp.so"
        secondary = assetsDirectory ?: "flutter_assets"
        context = extraPath
    }

    /**
     * Kind 5 describes an event channel. onMessage of a kind 4 handler reads the channel name from
     * `secondary` for its log tags and the codec from `context`.
     */
    constructor(messenger: Messenger) {
        kind = 5
        val codec = PigeonCodec.INSTANCE
        primary = messenger
        secondary = "exampledev.flutter.plugins.filepickerevent"
        context = codec
    }

    /**
     * Kind 20 wraps a TypedArray for loadDrawable, loadFont and recycleAttributes. `secondary`
     * starts null and later holds a TypedValue that loadFont reuses.
     */
    constructor(context: Context, requestCode: TypedArray) {
        kind = 20
        this.context = context
        this.primary = requestCode
    }

    /**
     * Unlike the five-argument overload, the first argument goes to `context`. For example,
     * PlatformBridge(storage, forwarder, key, 8) yields context=storage, primary=forwarder and
     * secondary=key, which is the layout the kind 8 branch of onSuccess reads.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        primary = second
        secondary = third
        context = first
    }

    /**
     * Kind 3 serves accessibility. It builds the "flutter/accessibility" channel and installs a
     * HandlerHolder that points back at this bridge, and it keeps FlutterJNI in `secondary` for
     * dispatchSemanticsAction.
     */
    constructor(messageBus: MessageBus, flutterJni: FlutterJNI) {
        kind = 3
        val handlerHolder = HandlerHolder(1, this)
        val channel = ChannelOperation(messageBus, "flutter/accessibility", ValueCodec.INSTANCE, null, 1)
        primary = channel
        channel.setHandler(handlerHolder)
        secondary = flutterJni
    }

    /**
     * Kind 14 is the keyboard dispatcher. It holds two responders, one sending events over the
     * binary messenger and one through a KeyEventChannel, plus a set of events it has sent back
     * into the view tree.
     */
    constructor(target: KeyEventTarget) {
        kind = 14
        secondary = HashSet<KeyEvent>()
        context = target
        val hostView = target as HostView
        primary = arrayOf<KeyResponder>(
            ChannelKeyResponder(hostView.binaryMessenger),
            CallRecord(KeyEventChannel(hostView.binaryMessenger))
        )
        // Registers this bridge as the target of a holder built on the host's messenger; the
        // holder object is not kept in any slot.
        HandlerHolder(hostView.binaryMessenger).target = this
    }

    /**
     * Only kind 16 gets a slot value here (a concurrent queue). Every other kind starts with all
     * slots null and relies on the caller to fill them, as getSessionInstance does for kind 7.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            16 -> primary = ConcurrentLinkedQueue<Any>()
            else -> {
            }
        }
    }

    /**
     * Kind 4 is the stream handler of one event channel. `context` is the kind 5 channel bridge
     * and `primary` is the holder whose target is the PickerDelegate.
     */
    constructor(channel: PlatformBridge, handlerHolder: HandlerHolder) {
        kind = 4
        context = channel
        // Holds the currently open sink. An AtomicReference lets listen and cancel swap it in one
        // step.
        secondary = AtomicReference<StreamEventSink?>(null)
        primary = handlerHolder
    }

    /**
     * Kind 17 implements SharedPreferencesAsyncApi.
     */
    constructor(context: Context, listEncoder: ListEncoder) {
        kind = 17
        this.context = context
        this.primary = listEncoder
        // An IO dispatcher limited to parallelism 1, so preference tasks from every method below
        // never run at the same time.
        secondary = Dispatchers.IO.limitedParallelism(1)
    }

    /**
     * Kind 19 tracks the last window layout state per activity and passes changes on to the
     * listeners in the component's registry.
     */
    constructor(layoutComponent: LayoutComponent) {
        kind = 19
        primary = layoutComponent
        secondary = ReentrantLock()
        // Weak keys let destroyed activities be collected without explicit removal.
        context = WeakHashMap<Activity, WindowLayoutState>()
    }

    @Throws(
        PackageManager.NameNotFoundException::class,
        IOException::class,
        NoSuchAlgorithmException::class,
        JSONException::class
    )
    /**
     * Records FAILURE_REPORTED only when all of these hold: the journal is in COMMIT_REQUESTED or
     * PENDING_USER_ACTION, it belongs to this package, the installed version is still the starting
     * one, the installer session is gone, and a fresh status reports the previous version
     * retained, with no active session and no verification. Any failed condition throws
     * IllegalStateException and leaves the journal unchanged.
     */
    fun reportFailedSession() {
        synchronized(sessionLock) {
            checkAuthorized()

            val journal = checkNotNull((primary as InstallationJournal).getJournal())

            check(
                setOf(InstallStage.COMMIT_REQUESTED, InstallStage.PENDING_USER_ACTION).contains(journal.state)
            )
            check(journal.packageName == (context as Context).packageName)
            check(getVersionCode() == journal.previousVersionCode)

            val packageInstaller = (context as Context).packageManager.packageInstaller
            check(packageInstaller.getSessionInfo(journal.sessionId) == null)

            // Status is read through a new kind 1 bridge, because this kind 2 instance keeps the
            // journal in `primary` and has no PackageManager slot for getSessionStatus.
            val sessionStatus = PlatformBridge(Objects.requireNonNull(context as Context), 1).getSessionStatus()
            check(sessionStatus.state == TransactionState.PREVIOUS_VERSION_RETAINED)
            check(!sessionStatus.sessionActive)
            check(!sessionStatus.installVerified)

            // Runs the checks again after the status call, so the journal, the installed version
            // and the missing session are confirmed unchanged just before the state is written.
            check((primary as InstallationJournal).getJournal() == journal)
            check(getVersionCode() == journal.previousVersionCode)
            check(packageInstaller.getSessionInfo(journal.sessionId) == null)

            (primary as InstallationJournal).updateState(
                journal.sessionId,
                journal.token,
                InstallStage.FAILURE_REPORTED
            )
        }
    }

    @Throws(SyncFailedException::class)
    fun commitSession(preparedSession: PreparedSession): InstallationRecord {
        synchronized(sessionLock) {
            checkAuthorized()

            val journal = checkNotNull((primary as InstallationJournal).getJournal())
            check(journal == preparedSession.record)

            val stagedPackage = preparedSession.stagedPackage
            check(journal.sessionId == stagedPackage.sessionId)
            check(journal.expectedVersionCode == stagedPackage.versionCode)
            // The case-insensitive match accepts a staged digest in either letter case, while the
            // journal holds the lower-cased copy written by prepareInstallation.
            check(journal.expectedSha256.equals(stagedPackage.sha256, ignoreCase = true))
            check(journal.state == InstallStage.PREPARED)
            check(getVersionCode() == journal.previousVersionCode)
            check(Build.VERSION.SDK_INT >= 26)

            val packageManager = (context as Context).packageManager
            check(packageManager.canRequestPackageInstalls())

            val sessionInfo = checkNotNull(packageManager.packageInstaller.getSessionInfo(journal.sessionId))
            check(sessionInfo.appPackageName == journal.packageName)
            check(sessionInfo.installerPackageName == (context as Context).packageName)

            // The journal moves to COMMIT_REQUESTED before the installer is called. If the process
            // dies or the call throws, the record already shows a commit that getSessionStatus can
            // reconcile later.
            val record = (primary as InstallationJournal).updateState(
                journal.sessionId,
                journal.token,
                InstallStage.COMMIT_REQUESTED
            )
            try {
                val statusContext = context as Context
                val commitIntent = Utils.createStatusIntent(statusContext, record)
                val installer = secondary as UpdateInstaller
                val intentSender = commitIntent.intentSender
                installer.commitSession(preparedSession.stagedPackage, intentSender, record)
            } catch (e: Exception) {
                throw IllegalStateException("Installation submission requires reconciliation.", e)
            }
            return record
        }
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun verifyInstalledApk(installationRecord: InstallationRecord, packageInfo: PackageInfo): Boolean {
        val expectedVersionCode = if (Build.VERSION.SDK_INT >= 28) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }

        if (expectedVersionCode == installationRecord.expectedVersionCode) {
            val signatureDigests = getSignatureDigests(packageInfo)
            val apkFile = getApkFile(packageInfo)
            val apkLength = apkFile.length()
            check(1L <= apkLength && apkLength < 2147483649L)

            val apkLastModified = apkFile.lastModified()
            val messageDigest = MessageDigest.getInstance("SHA-256")
            // Reads in 64 KiB chunks. For example, a 150000-byte APK is read as 65536, 65536 and
            // 18928 bytes, after which read() returns -1.
            val buffer = ByteArray(65536)
            var totalBytesRead = 0L

            FileInputStream(apkFile).use { inputStream ->
                while (true) {
                    val bytesRead = inputStream.read(buffer)
                    if (bytesRead < 0) break

                    // read() with a non-empty buffer returns at least one byte or -1. A zero
                    // result would fail this check rather than loop forever.
                    check(bytesRead > 0)

                    totalBytesRead += bytesRead.toLong()
                    // The running total may never exceed the size measured before reading, nor
                    // 2147483648 bytes, so a file that grows during hashing fails here.
                    check(totalBytesRead <= apkLength && totalBytesRead <= 2147483648L)

                    messageDigest.update(buffer, 0, bytesRead)
                }
            }

            // The file must not have changed while it was being hashed.
            check(totalBytesRead == apkLength)
            check(apkFile.length() == apkLength)
            check(apkFile.lastModified() == apkLastModified)

            // The formatted digest must equal the record's stored digest exactly;
            // prepareInstallation stored that value lower-cased.
            val digestHex = messageDigest.digest().joinToString("", transform = ByteFormatter(3))
            if (digestHex == installationRecord.expectedSha256) {
                // A second package lookup after hashing catches a replacement that happened
                // between the caller's lookup and the read. Version, signers, path and update time
                // must all agree with the first lookup.
                val currentPackageInfo = getPackageInfo()
                val currentVersionCode = if (Build.VERSION.SDK_INT >= 28) {
                    currentPackageInfo.longVersionCode
                } else {
                    currentPackageInfo.versionCode.toLong()
                }
                if (currentVersionCode == expectedVersionCode &&
                    getSignatureDigests(currentPackageInfo) == signatureDigests &&
                    getApkFile(currentPackageInfo).absolutePath == apkFile.absolutePath &&
                    currentPackageInfo.lastUpdateTime == packageInfo.lastUpdateTime
                ) {
                    return true
                }
            }
        }
        return false
    }

    @Throws(SyncFailedException::class)
    fun cancelSession(preparedSession: PreparedSession) {
        synchronized(sessionLock) {
            checkAuthorized()

            val journal = checkNotNull((primary as InstallationJournal).getJournal())

            check(journal.sessionId == preparedSession.stagedPackage.sessionId)
            check(journal.token == preparedSession.record.token)
            check(journal.state == InstallStage.PREPARED)

            (secondary as UpdateInstaller).abandonPreparedSession(preparedSession.stagedPackage)

            (primary as InstallationJournal).updateState(
                journal.sessionId,
                journal.token,
                InstallStage.CANCELLED
            )
        }
    }

    @Throws(
        PackageManager.NameNotFoundException::class,
        IOException::class,
        NoSuchAlgorithmException::class,
        JSONException::class
    )
    /**
     * Expects a kind 1 bridge. It archives only a resolved transaction and returns the string
     * produced by archiveInstallation. An active session, an unresolved state or any changed
     * identity field of the journal throws IllegalStateException.
     */
    fun archiveSession(): String {
        synchronized(statusLock) {
            val appContext = context as Context
            check(Utils.isAuthorizedApp(appContext)) { "Authorized signed PMP application required." }

            val journal = checkNotNull((secondary as InstallationJournal).getJournal())

            // getSessionStatus may itself move the journal on, for example to VERIFIED_INSTALLED,
            // so the journal is read again and only its identity fields are compared, not its
            // status.
            val sessionStatus = getSessionStatus()
            check(!sessionStatus.sessionActive)

            // A journal-backed status always carries an installed version; this value is the one
            // handed to archiveInstallation.
            val installedVersionCode: Number = checkNotNull(sessionStatus.versionCode)
            val longVersionCode = installedVersionCode.toLong()

            val journalAfterStatus = checkNotNull((secondary as InstallationJournal).getJournal())

            // Session id, record id, package, both version codes and digest must be identical
            // before and after the status call, proving the status refers to the same transaction.
            check(
                journal.sessionId == journalAfterStatus.sessionId &&
                    journal.token == journalAfterStatus.token &&
                    journal.packageName == journalAfterStatus.packageName &&
                    journal.expectedVersionCode == journalAfterStatus.expectedVersionCode &&
                    journal.previousVersionCode == journalAfterStatus.previousVersionCode &&
                    journal.expectedSha256 == journalAfterStatus.expectedSha256
            )

            // VERIFIED_INSTALLED needs a verified install, with status VERIFIED_INSTALLED and a
            // fresh rehash of the APK. TERMINAL_FAILURE needs an unverified failure, with status
            // FAILURE_REPORTED or CANCELLED and an unchanged version.
            when (sessionStatus.state) {
                TransactionState.VERIFIED_INSTALLED -> {
                    check(sessionStatus.installVerified)
                    check(journalAfterStatus.state == InstallStage.VERIFIED_INSTALLED)
                    check(verifyInstalledApk(journalAfterStatus, getPackageInfo()))
                }
                TransactionState.TERMINAL_FAILURE -> {
                    check(!sessionStatus.installVerified)
                    check(setOf(InstallStage.FAILURE_REPORTED, InstallStage.CANCELLED).contains(journalAfterStatus.state))
                    check(longVersionCode == journalAfterStatus.previousVersionCode)
                }
                else -> throw IllegalStateException("Unresolved installation cannot be archived.")
            }

            return (secondary as InstallationJournal).archiveInstallation(journalAfterStatus, longVersionCode)
        }
    }

    /**
     * Each preference method wraps its work in a task object and runs it on the single-threaded
     * context in `secondary`, suspending the caller until the task finishes. The trailing number
     * selects which operation the shared task class performs.
     */
    override suspend fun clear(allowList: List<String>?, options: SharedPreferencesPigeonOptions) {
        withContext(secondary as CoroutineContext, PreferencesListTask(this, options, allowList, null, 0))
    }

    @Throws(SyncFailedException::class)
    fun abandonPendingSession() {
        synchronized(sessionLock) {
            checkAuthorized()

            val journal = checkNotNull((primary as InstallationJournal).getJournal())

            check(journal.state == InstallStage.PREPARED)
            check(journal.packageName == (context as Context).packageName)
            check(getVersionCode() == journal.previousVersionCode)

            val packageInstaller = (context as Context).packageManager.packageInstaller
            // An existing session is abandoned only after confirming it targets the journaled
            // package and was created by this app; otherwise check() throws before anything
            // changes.
            val sessionInfo = packageInstaller.getSessionInfo(journal.sessionId)
            if (sessionInfo != null) {
                check(sessionInfo.appPackageName == journal.packageName)
                check(sessionInfo.installerPackageName == (context as Context).packageName)
                packageInstaller.abandonSession(journal.sessionId)
            }

            // Postconditions: the session is gone, the installed version is unchanged and the
            // journal is untouched. Only then is CANCELLED written.
            check(packageInstaller.getSessionInfo(journal.sessionId) == null)
            check(getVersionCode() == journal.previousVersionCode)
            check((primary as InstallationJournal).getJournal() == journal)

            (primary as InstallationJournal).updateState(
                journal.sessionId,
                journal.token,
                InstallStage.CANCELLED
            )
        }
    }

    /**
     * Expects a kind 4 bridge. "listen" opens a new sink, closing any earlier one first; "cancel"
     * closes the active sink. Any other method gets a null reply, and all other replies are
     * encoded success or error envelopes.
     */
    override fun onMessage(buffer: ByteBuffer?, reply: ReplyCallback) {
        val activeSink = secondary as AtomicReference<StreamEventSink?>
        val handlerHolder = primary as HandlerHolder
        val channel = context as PlatformBridge
        val channelName = channel.secondary as String
        val codec = channel.context as EnvelopeCodec
        val method = codec.decodeMethodCall(buffer).method as String
        if (method == "listen") {
            val eventSink = StreamEventSink(this)
            // getAndSet swaps atomically. After two listens in a row only the newest sink stays
            // active, and the delegate's old sink is cleared before the new one is attached.
            if (activeSink.getAndSet(eventSink) != null) {
                try {
                    (handlerHolder.target as PickerDelegate).eventSink = null
                } catch (e: RuntimeException) {
                    Log.e("EventChannel#$channelName", "Failed to close existing event stream", e)
                }
            }
            try {
                (handlerHolder.target as PickerDelegate).eventSink = eventSink
                reply.reply(codec.encodeSuccessEnvelope(null))
            } catch (e: RuntimeException) {
                // Rolls back to null so a later "cancel" reports that no stream is active, instead
                // of closing a sink that never opened.
                activeSink.set(null)
                Log.e("EventChannel#$channelName", "Failed to open event stream", e)
                reply.reply(codec.encodeErrorEnvelopeWithStacktrace("error", e.message, null))
            }
        } else {
            // Methods other than "listen" and "cancel" get a null reply, which leaves the caller
            // to treat the method as unhandled.
            if (method != "cancel") {
                reply.reply(null)
                return
            }
            // The active sink is cleared before the delegate is detached, so a second "cancel"
            // receives the "No active stream to cancel" error.
            if (activeSink.getAndSet(null) != null) {
                try {
                    (handlerHolder.target as PickerDelegate).eventSink = null
                    reply.reply(codec.encodeSuccessEnvelope(null))
                } catch (e: RuntimeException) {
                    Log.e("EventChannel#$channelName", "Failed to close event stream", e)
                    reply.reply(codec.encodeErrorEnvelopeWithStacktrace("error", e.message, null))
                }
            } else {
                reply.reply(codec.encodeErrorEnvelopeWithStacktrace("error", "No active stream to cancel", null))
            }
        }
    }

    /**
     * Collects every bundle key whose value equals the startup string resource, loads the key as a
     * class and keeps those implementing ComponentInitializer. It then initializes each discovered
     * class, sharing one in-progress set for cycle detection. A null bundle does nothing, and an
     * unknown class name becomes RuntimeFailure.
     */
    fun initializeFromMetadata(bundle: Bundle?) {
        val discovered = secondary as HashSet<Class<*>>
        val startupValue = (context as Context).getString(R.string.androidx_startup)
        if (bundle != null) {
            try {
                val initializing = HashSet<Class<*>>()
                for (key in bundle.keySet()) {
                    if (startupValue == bundle.getString(key, null)) {
                        val componentClass = Class.forName(key)
                        if (ComponentInitializer::class.java.isAssignableFrom(componentClass)) {
                            // The discovered set lives in `secondary`, so classes found by earlier
                            // calls are kept and looked up again against the cache on every call.
                            discovered.add(componentClass)
                        }
                    }
                }
                for (componentClass in discovered) {
                    initializeComponent(componentClass, initializing)
                }
            } catch (e: ClassNotFoundException) {
                throw RuntimeFailure(e)
            }
        }
    }

    /**
     * Expects a kind 3 bridge and forwards the action straight to FlutterJNI.
     */
    fun dispatchSemanticsAction(virtualViewId: Int, action: SemanticsActionType) {
        (secondary as FlutterJNI).dispatchSemanticsAction(virtualViewId, action)
    }

    /**
     * Uses the list task with selector 1 and casts the result to a map of stored values.
     */
    override suspend fun getAll(
        allowList: List<String>?,
        options: SharedPreferencesPigeonOptions
    ): Map<String, Any> {
        return withContext(
            secondary as CoroutineContext,
            PreferencesListTask(this, options, allowList, null, 1)
        ) as Map<String, Any>
    }

    /**
     * Boolean read uses selector 0 of the read task; a missing key gives null.
     */
    override suspend fun getBool(key: String, options: SharedPreferencesPigeonOptions): Boolean? {
        return withContext(secondary as CoroutineContext, PreferenceReadTask(this, options, key, null, 0)) as Boolean?
    }

    override suspend fun getDouble(key: String, options: SharedPreferencesPigeonOptions): Double? {
        return withContext(secondary as CoroutineContext, PreferenceReadTask(this, options, key, null, 1)) as Double?
    }

    /**
     * Integer values come back as Long, matching the Long type the API declares.
     */
    override suspend fun getInt(key: String, options: SharedPreferencesPigeonOptions): Long? {
        return withContext(secondary as CoroutineContext, PreferenceReadTask(this, options, key, null, 2)) as Long?
    }

    override suspend fun getKeys(allowList: List<String>?, options: SharedPreferencesPigeonOptions): List<String> {
        return withContext(
            secondary as CoroutineContext,
            PreferencesListTask(this, options, allowList, null, 2)
        ) as List<String>
    }

    /**
     * Returns the stored list in its platform-encoded form via selector 3 of the read task.
     */
    override suspend fun getPlatformEncodedStringList(
        key: String,
        options: SharedPreferencesPigeonOptions
    ): List<String>? {
        return withContext(
            secondary as CoroutineContext,
            PreferenceReadTask(this, options, key, null, 3)
        ) as List<String>?
    }

    override suspend fun getString(key: String, options: SharedPreferencesPigeonOptions): String? {
        return withContext(secondary as CoroutineContext, PreferenceReadTask(this, options, key, null, 4)) as String?
    }

    override suspend fun getStringList(key: String, options: SharedPreferencesPigeonOptions): List<String>? {
        return withContext(
            secondary as CoroutineContext,
            PreferenceReadTask(this, options, key, null, 5)
        ) as List<String>?
    }

    /**
     * Same forwarding as the two-argument overload, passing the serializable argument on to
     * FlutterJNI.
     */
    fun dispatchSemanticsAction(virtualViewId: Int, action: SemanticsActionType, args: Serializable) {
        (secondary as FlutterJNI).dispatchSemanticsAction(virtualViewId, action, args)
    }

    /**
     * Depth-first initializer. `initializing` holds the classes on the current path and `primary`
     * caches the created components. Example: if A depends on B and B depends on A, the inner call
     * for A finds A in `initializing` and throws IllegalStateException. B's catch wraps it in
     * RuntimeFailure, and A's catch wraps that once more.
     */
    fun initializeComponent(componentClass: Class<*>, initializing: HashSet<Class<*>>) {
        val initialized = primary as HashMap<Class<*>, Any?>
        val tracingEnabled: Boolean
        // On API 29 and later the trace state comes from TraceApi29. Earlier versions look up
        // Trace.isTagEnabled by reflection once and cache the method in IoUtils; any reflection
        // failure is logged and treated as tracing off.
        if (Build.VERSION.SDK_INT >= 29) {
            tracingEnabled = TraceApi29.isEnabled()
        } else {
            tracingEnabled = try {
                if (IoUtils.isTagEnabledMethod == null) {
                    IoUtils.traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    IoUtils.isTagEnabledMethod = Trace::class.java.getMethod(
                        "isTagEnabled",
                        Long::class.javaPrimitiveType
                    )
                }
                IoUtils.isTagEnabledMethod.invoke(null, IoUtils.traceTagApp) as Boolean
            } catch (e: Exception) {
                IoUtils.logTraceFailure("isTagEnabled", e)
                false
            }
        }

        try {
            if (tracingEnabled) {
                Trace.beginSection(IoUtils.truncateSectionName(componentClass.simpleName))
            }
            // Checked before the cache lookup, so a class that reappears on its own path is always
            // reported as a cycle.
            if (initializing.contains(componentClass)) {
                throw IllegalStateException("Cannot initialize " + componentClass.name + ". Cycle detected.")
            }

            // A class already in the cache is not rebuilt; the else branch only reads the cached
            // value.
            if (!initialized.containsKey(componentClass)) {
                initializing.add(componentClass)
                try {
                    // Needs a public no-argument constructor; instantiation errors end up in the
                    // catch below and become RuntimeFailure.
                    val initializer = componentClass.getDeclaredConstructor().newInstance() as ComponentInitializer
                    val dependencies = initializer.dependencies()
                    if (!dependencies.isEmpty()) {
                        for (dependency in dependencies as List<Class<*>>) {
                            if (!initialized.containsKey(dependency)) {
                                initializeComponent(dependency, initializing)
                            }
                        }
                    }
                    val component = initializer.create(context as Context)
                    // Removed from the in-progress set only after create succeeds, and then
                    // cached. In a diamond, where A and C both depend on B, the second visit to B
                    // finds it in the cache rather than reporting a cycle.
                    initializing.remove(componentClass)
                    initialized.put(componentClass, component)
                } catch (th: Throwable) {
                    throw RuntimeFailure(th)
                }
            } else {
                initialized[componentClass]
            }
        } finally {
            Trace.endSection()
        }
    }

    /**
     * Expects a kind 20 bridge. An attribute with a resource id goes through DrawableLoader with
     * the stored context; an attribute with no value or id 0 falls back to the TypedArray's own
     * getDrawable.
     */
    fun loadDrawable(index: Int): Drawable? {
        val wrappedTintTypedArray = primary as TypedArray
        if (wrappedTintTypedArray.hasValue(index)) {
            val resourceId = wrappedTintTypedArray.getResourceId(index, 0)
            if (resourceId != 0) {
                val appContext = context as Context
                return DrawableLoader.getInstance().getDrawable(appContext, resourceId)
            }
        }
        return wrappedTintTypedArray.getDrawable(index)
    }

    /**
     * Resolves a font attribute. It returns null with no callback when there is no resource id or
     * the context is restricted. A path outside "res/" calls onFailed. A cache hit returns the
     * cached typeface, and XML families are delegated to FontLoader.loadFromFamily. Font files are
     * created and cached. Parse or read errors call onFailed and return null.
     */
    fun loadFont(index: Int, style: Int, callback: FontCallback): Typeface? {
        val resourceId = (primary as TypedArray).getResourceId(index, 0)
        var typeface: Typeface? = null
        if (resourceId != 0) {
            // The TypedValue is created on first use and reused by later calls on this bridge.
            if (secondary as TypedValue? == null) {
                secondary = TypedValue()
            }
            val appContext = context as Context
            val value = secondary as TypedValue
            if (!appContext.isRestricted) {
                val resources = appContext.resources
                // With resolveRefs set, getValue follows reference chains to the final entry. A
                // font resource must resolve to a string path; without one,
                // Resources.NotFoundException names the resource and its hex id.
                resources.getValue(resourceId, value, true)
                val string = value.string
                    ?: throw Resources.NotFoundException(
                        "Resource \"" + resources.getResourceName(resourceId) + "\" (" +
                            Integer.toHexString(resourceId) + ") is not a Font: " + value
                    )
                val path = string.toString()
                if (!path.startsWith("res/")) {
                    callback.onFailed()
                } else {
                    val assetCookie = value.assetCookie
                    val cache = FontLoader.typefaceCache
                    val cached = cache.get(
                        FontLoader.createCacheKey(resources, resourceId, path, assetCookie, style)
                    ) as Typeface?
                    if (cached != null) {
                        // Success is delivered by posting to the main looper rather than calling
                        // inline, so the callback runs after loadFont has returned.
                        Handler(Looper.getMainLooper()).post(CallbackRunnable(7, callback, cached))
                        typeface = cached
                    } else {
                        try {
                            // The extension test lower-cases the path first, so "FONT.XML" also
                            // counts as a family definition.
                            if (path.lowercase(Locale.getDefault()).endsWith(".xml")) {
                                val family = CompatHelpers.parseFontFamily(resources.getXml(resourceId), resources)
                                if (family == null) {
                                    Log.e("ResourcesCompat", "Failed to find font-family tag")
                                    callback.onFailed()
                                    return typeface
                                }
                                return FontLoader.loadFromFamily(
                                    appContext,
                                    family,
                                    resources,
                                    resourceId,
                                    path,
                                    value.assetCookie,
                                    style,
                                    callback
                                )
                            }
                            val fileAssetCookie = value.assetCookie
                            val loaded = FontLoader.compatImpl.createFromFontFile(
                                appContext,
                                resources,
                                resourceId,
                                path,
                                style
                            )
                            if (loaded != null) {
                                // The cache key combines resources, id, path, asset cookie and
                                // style, so one file loaded with two styles takes two cache
                                // entries.
                                cache.put(
                                    FontLoader.createCacheKey(resources, resourceId, path, fileAssetCookie, style),
                                    loaded
                                )
                            }
                            if (loaded != null) {
                                Handler(Looper.getMainLooper()).post(CallbackRunnable(7, callback, loaded))
                            } else {
                                callback.onFailed()
                            }
                            return loaded
                        } catch (e: XmlPullParserException) {
                            Log.e("ResourcesCompat", "Failed to parse xml resource $path", e)
                        } catch (e: IOException) {
                            Log.e("ResourcesCompat", "Failed to read xml resource $path", e)
                        }
                        callback.onFailed()
                    }
                }
                return typeface
            }
        }
        return null
    }

    /**
     * The branches form the secure-storage callback chain. The default kind runs a method call;
     * its "read" hands a kind 8 step to runWithCipher, and that step decrypts. Kind 9 repairs the
     * wrapped key, then initializes the store with a kind 10 step that installs the preferences
     * and resumes the next bridge. Kind 11 finishes biometric unlocking.
     */
    override fun onSuccess(value: Any?) {
        var available = false
        when (kind) {
            8 -> {
                // `value` is the cipher supplied by runWithCipher. A stored Base64 string is
                // decoded, decrypted and turned into text with the storage charset; a missing key
                // yields null.
                val cipher = value as StorageCipher
                val key = secondary as String
                val storage = context as SecureStorage
                val forwarder = primary as ResultForwarder
                try {
                    val stored = storage.preferences.getString(key, null)
                    val decoded: String?
                    if (stored == null) {
                        decoded = null
                    } else {
                        val bytes = cipher.decrypt(Base64.decode(stored, Base64.DEFAULT))
                        decoded = String(bytes, SecureStorage.charset)
                    }
                    forwarder.onSuccess(decoded)
                } catch (e: Exception) {
                    // If handleStorageError returns true, the read is retried exactly once. A
                    // second failure, or a false return, goes to the forwarder's onFailure.
                    if (SecureStorage.handleStorageError(storage, "read", key, e)) {
                        try {
                            val stored = storage.preferences.getString(key, null)
                            val decoded: String?
                            if (stored == null) {
                                decoded = null
                            } else {
                                val bytes = cipher.decrypt(Base64.decode(stored, Base64.DEFAULT))
                                decoded = String(bytes, SecureStorage.charset)
                            }
                            forwarder.onSuccess(decoded)
                        } catch (e3: Exception) {
                            forwarder.onFailure(e3)
                        }
                    } else {
                        forwarder.onFailure(e)
                    }
                }
            }
            // Before initializing, moves a wrapped key between the shared
            // "FlutterSecureKeyStorage" file and the per-namespace
            // "FlutterSecureKeyStorage:<name>" file. For name "prefs" without the shared store,
            // the key moves from "FlutterSecureKeyStorage:prefs" into the shared file.
            // usesSharedKeyStore reverses that direction.
            9 -> {
                val storage = context as SecureStorage
                val options = primary as StorageOptions
                val next = secondary as PlatformBridge
                val appContext = storage.appContext
                val preferences = appContext.getSharedPreferences(options.preferencesName(), 0)
                val call = CallRecord(appContext, options.preferencesName())
                val cipherFactory = KeyWrapAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.cipherFactory
                val namespace = options.preferencesName()
                val keyAlias = options.keyAlias
                var targetKeyStore = appContext.getSharedPreferences("FlutterSecureKeyStorage", Context.MODE_PRIVATE)
                var sourceKeyStore = appContext.getSharedPreferences("FlutterSecureKeyStorage:$namespace", Context.MODE_PRIVATE)
                val sourceOptions: StorageOptions
                // The source options describe how the key was wrapped where it currently sits, so
                // the unwrap below uses those options and the rewrap uses the target's own
                // options.
                if (options.usesSharedKeyStore()) {
                    sourceOptions = options.withoutNamespace()
                    val swapped = targetKeyStore
                    targetKeyStore = sourceKeyStore
                    sourceKeyStore = swapped
                } else {
                    sourceOptions = options.withNamespace(namespace)
                }
                // Move a wrapped key that was left under the other key store name.
                if (targetKeyStore.getString(KEY_WRAPPED, null) == null &&
                    sourceKeyStore.getString(KEY_WRAPPED, null) != null &&
                    CompatHelpers.readStoredData(appContext, namespace, keyAlias) != null
                ) {
                    try {
                        val wrapped = Base64.decode(sourceKeyStore.getString(KEY_WRAPPED, null), 0)
                        val key: Key = cipherFactory.create(appContext, sourceOptions).unwrapKey(wrapped)
                        val encoded = key.encoded
                        // A 16-byte encoding is required; anything else, including a key with no
                        // encoding, is refused as belonging to another instance.
                        if (encoded == null || encoded.size != 16) {
                            val message = StringBuilder("Unwrapped key is not AES-key-shaped (")
                                .append(if (encoded == null) "null" else encoded.size.toString() + " bytes")
                                .append("); likely belongs to a different instance").toString()
                            throw Exception(message)
                        }
                        // The key must also decrypt this namespace's existing data. Otherwise a
                        // same-named preference file from another instance could hand over the
                        // wrong key.
                        if (!CompatHelpers.keyDecryptsStoredData(appContext, namespace, keyAlias, encoded)) {
                            throw Exception("Unwrapped key does not decrypt this instance's own data; likely a different instance's key under the same preference name")
                        }
                        // The key is rewrapped with the target options and written to the target
                        // file; the source entry is left in place.
                        val rewrapped = cipherFactory.create(appContext, options).wrapKey(key)
                        targetKeyStore.edit()
                            .putString(KEY_WRAPPED, Base64.encodeToString(rewrapped, Base64.DEFAULT)).apply()
                        Log.i("LegacyNamespaceKeyRecovery", "Moved wrapped key for namespace '$namespace'")
                    } catch (e: Throwable) {
                        // VirtualMachineError such as OutOfMemoryError is rethrown. Every other
                        // failure is only logged, so store initialization below still runs.
                        if (e is VirtualMachineError) {
                            throw e
                        }
                        Log.w("LegacyNamespaceKeyRecovery", "Could not move wrapped key for namespace '$namespace'", e)
                    }
                }
                // Continues with a kind 10 step holding the opened preferences and the next bridge
                // in the chain.
                storage.initializeStore(call, PlatformBridge(storage, preferences, next, 10))
            }
            // Installs the opened preferences on the storage object, then resumes the waiting
            // bridge with a null result.
            10 -> {
                (context as SecureStorage).preferences = primary as SharedPreferences
                (secondary as PlatformBridge).onSuccess(null)
            }
            // `value` is the biometric result. Its CryptoObject cipher becomes the storage cipher,
            // and success resumes the callback in `primary` with null.
            11 -> {
                val result = value as BiometricPrompt.AuthenticationResult
                val callback = primary as ResultCallback
                val storage = context as SecureStorage
                try {
                    storage.storageCipher = storage.cipherProvider.createStorageCipher(
                        storage.appContext,
                        result.cryptoObject.cipher
                    )
                    Log.d("FlutterSecureStorage", "Biometric authentication succeeded")
                    callback.onSuccess(null)
                } catch (e: Throwable) {
                    if (e is VirtualMachineError) {
                        throw e
                    }
                    // Failures other than VirtualMachineError are reported through the storage
                    // object together with the call record in `secondary`, with a message saying
                    // authentication itself had succeeded.
                    storage.reportBiometricFailure(
                        secondary as CallRecord,
                        callback,
                        Exception(e),
                        "Biometric key decrypt failed after successful authentication"
                    )
                }
            }
            else -> {
                // Runs one method call: the storage object is in `primary`, the pending call in
                // `context` and the storage options in `secondary`.
                val storage = primary as SecureStorage
                val pendingCall = context as PendingCall
                val result = pendingCall.result as MethodResult
                try {
                    val call = pendingCall.call as MethodCall
                    when (call.method as String) {
                        "isDeviceSecure" -> result.success(storage.isDeviceSecure())
                        "isBiometricAvailable" -> {
                            if (Build.VERSION.SDK_INT >= 30) {
                                val biometricManager = storage.appContext.getSystemService(BiometricManager::class.java)
                                // On API 30 and later the flag passed to canAuthenticate is
                                // narrower when strongBiometricsOnly is set. A result of 0,
                                // BiometricManager's success code, plus a secure device means
                                // available. Older versions only check that the device is secure.
                                if (biometricManager != null &&
                                    biometricManager.canAuthenticate(
                                        if (storage.options.strongBiometricsOnly) 15 else 32783
                                    ) == 0 &&
                                    storage.isDeviceSecure()
                                ) {
                                    available = true
                                }
                            } else {
                                available = storage.isDeviceSecure()
                            }
                            result.success(available)
                        }
                        "delete" -> {
                            val key = StorageKeys.keyFor(storage, call)
                            val editor = storage.preferences.edit()
                            editor.remove(key)
                            editor.apply()
                            result.success(null)
                        }
                        "deleteAll" -> {
                            storage.deleteAll()
                            result.success(null)
                        }
                        "read" -> {
                            val key = StorageKeys.keyFor(storage, call)
                            if (storage.preferences.contains(key)) {
                                // Reading needs the cipher, so the reply comes later from the kind
                                // 8 step through the forwarder. The early return prevents a second
                                // reply, and a missing key is answered null without touching the
                                // cipher.
                                val forwarder = ResultForwarder(this, 1)
                                storage.runWithCipher(PlatformBridge(storage, forwarder, key, 8), false)
                                return
                            }
                            result.success(null)
                        }
                        "write" -> {
                            val key = StorageKeys.keyFor(storage, call)
                            // A write with no "value" argument is answered with an error whose
                            // code is "null", and nothing is stored.
                            val newValue = (call.arguments as Map<*, *>)["value"] as String?
                            if (newValue != null) {
                                val forwarder = ResultForwarder(this, 0)
                                storage.runWithCipher(ChannelOperation(storage, key, newValue, forwarder, 5), false)
                                return
                            }
                            result.error("null", null, null)
                        }
                        "containsKey" -> {
                            val key = StorageKeys.keyFor(storage, call)
                            result.success(storage.preferences.contains(key))
                        }
                        "readAll" -> {
                            // readAll always goes through the cipher and replies through the
                            // forwarder.
                            val forwarder = ResultForwarder(this, 2)
                            storage.runWithCipher(CallRecord(8, storage, forwarder), false)
                        }
                        else -> result.notImplemented()
                    }
                } catch (e: Throwable) {
                    // Errors thrown while dispatching the call end here. With resetOnError all
                    // data is wiped and the call succeeds with a reset message; a failed wipe
                    // fails the call with that wipe error.
                    if (e is VirtualMachineError) {
                        throw e
                    }
                    if ((secondary as StorageOptions).resetOnError) {
                        try {
                            storage.deleteAll()
                            result.success("Data has been reset")
                        } catch (e3: Throwable) {
                            pendingCall.fail(e3)
                        }
                    } else {
                        pendingCall.fail(e)
                    }
                }
            }
        }
    }

    /**
     * Sends failures down the same path as successes: the forwarder for kind 8, the next bridge
     * for kinds 9 and 10, the callback for kind 11, and the pending call otherwise.
     */
    override fun onFailure(e: Exception) {
        when (kind) {
            8 -> (primary as ResultForwarder).onFailure(e)
            9 -> (secondary as PlatformBridge).onFailure(e)
            10 -> (secondary as PlatformBridge).onFailure(e)
            11 -> (primary as ResultCallback).onFailure(e)
            else -> (context as PendingCall).fail(e)
        }
    }

    /**
     * Expects a kind 14 bridge. Returns true when the event is taken, either by the responders or
     * by redispatching it, and false only for an event this bridge sent back into the view tree
     * itself.
     */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        val responders = primary as Array<KeyResponder>
        // remove() both tests and clears the marker, so an event passes back through here without
        // being re-handled only once per redispatch.
        val wasRedispatched = (secondary as HashSet<KeyEvent>).remove(event)
        if (wasRedispatched) {
            return false
        }
        // Every responder gets the event with a callback tied to one shared ResponseTracker, and
        // the event counts as handled before any response arrives.
        if (responders.size > 0) {
            val tracker = ResponseTracker(this, event)
            for (responder in responders) {
                responder.handleEvent(event, KeyEventResponseHandler(tracker))
            }
            return true
        }
        // With no responders the event goes straight to redispatch.
        redispatchKeyEvent(event)
        return true
    }

    fun getPackageInfo(): PackageInfo {
        val appContext = context as Context
        // The flags value changes at API 28, the same boundary where getSignatureDigests switches
        // between signingInfo and signatures.
        val flags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
        val packageInfo = (primary as PackageManager).getPackageInfo(appContext.packageName, flags)
        // Guards against a lookup answering for a different package than this app's own.
        check(packageInfo.packageName == appContext.packageName)
        return packageInfo
    }

    /**
     * Uses the Context's own package manager rather than the `primary` slot, so it also works on
     * kind 2 bridges.
     */
    fun getVersionCode(): Long {
        val appContext = context as Context
        val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        return if (Build.VERSION.SDK_INT >= 28) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }
    }

    /**
     * Edits the focused text field directly for arrows, Enter in single-line fields and printable
     * characters. Any other key is sent to the root view, marked in the set so handleKeyEvent lets
     * it pass when it comes back.
     */
    fun redispatchKeyEvent(keyEvent: KeyEvent) {
        val redispatched = secondary as HashSet<KeyEvent>
        val target = context as KeyEventTarget?
        if (target != null) {
            val hostView = target as HostView
            val textInput = hostView.textInput
            // Direct editing happens only when the text input accepts text and has a connection;
            // otherwise every key is redispatched.
            val acceptingText = textInput.inputMethodManager.isAcceptingText

            var isHandled = false
            if (acceptingText) {
                val connection = textInput.lastInputConnection
                if (connection != null) {
                    val editable = connection.editable
                    if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                        if (keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            isHandled = connection.moveHorizontally(true, keyEvent.isShiftPressed)
                        } else if (keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            isHandled = connection.moveHorizontally(false, keyEvent.isShiftPressed)
                        } else if (keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            isHandled = connection.moveVertically(true, keyEvent.isShiftPressed)
                        } else if (keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            isHandled = connection.moveVertically(false, keyEvent.isShiftPressed)
                        } else if ((keyEvent.keyCode == KeyEvent.KEYCODE_ENTER ||
                                keyEvent.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) &&
                            (connection.editorInfo.inputType and 131072) == 0
                        ) {
                            // Enter in a single-line field performs the editor action.
                            connection.performEditorAction(connection.editorInfo.imeOptions and 255)
                            isHandled = true
                        } else {
                            val selectionStart = Selection.getSelectionStart(editable)
                            val selectionEnd = Selection.getSelectionEnd(editable)
                            val unicodeChar = keyEvent.unicodeChar
                            // Example: a selection from 5 to 2 and the key 'a' gives min 2 and max
                            // 5. Characters 2 to 4 are deleted, 'a' is inserted at 2 and the
                            // cursor moves to 3. A unicodeChar of 0 means the key produces no
                            // character, so it is redispatched instead.
                            if (selectionStart >= 0 && selectionEnd >= 0 && unicodeChar != 0) {
                                val min = Math.min(selectionStart, selectionEnd)
                                val max = Math.max(selectionStart, selectionEnd)
                                // The batch groups the delete, insert and cursor move into one
                                // update for the connection.
                                connection.beginBatchEdit()
                                if (min != max) {
                                    editable.delete(min, max)
                                }
                                editable.insert(min, unicodeChar.toChar().toString())
                                val cursor = min + 1
                                connection.setSelection(cursor, cursor)
                                connection.endBatchEdit()
                                isHandled = true
                            }
                        }
                    }
                }
            }

            // Keys not handled above go to the root view once, marked first so they are not sent
            // out again.
            if (!isHandled) {
                redispatched.add(keyEvent)
                hostView.rootView.dispatchKeyEvent(keyEvent)
                // If the marker is still present after dispatch, the event never came back through
                // handleKeyEvent, and that is only logged.
                if (redispatched.remove(keyEvent)) {
                    Log.w("KeyboardManager", "A redispatched key event was consumed before reaching KeyboardManager")
                }
            }
        }
    }

    /**
     * Every setter runs its write task on the serial context, so writes never overlap each other
     * or a read.
     */
    override suspend fun setBool(key: String, value: Boolean, options: SharedPreferencesPigeonOptions) {
        withContext(secondary as CoroutineContext, PutBooleanTask(this, options, key, value, null))
    }

    /**
     * This overload of PreferenceWriteTask takes the list first, unlike the string and
     * encoded-list setters below, which pass a selector number.
     */
    override suspend fun setDeprecatedStringList(
        key: String,
        value: List<String>,
        options: SharedPreferencesPigeonOptions
    ) {
        withContext(secondary as CoroutineContext, PreferenceWriteTask(this, value, options, key, null))
    }

    override suspend fun setDouble(key: String, value: Double, options: SharedPreferencesPigeonOptions) {
        withContext(secondary as CoroutineContext, PutDoubleTask(this, options, key, value, null))
    }

    override suspend fun setEncodedStringList(
        key: String,
        value: String,
        options: SharedPreferencesPigeonOptions
    ) {
        withContext(secondary as CoroutineContext, PreferenceWriteTask(this, options, key, value, null, 0))
    }

    override suspend fun setInt(key: String, value: Long, options: SharedPreferencesPigeonOptions) {
        withContext(secondary as CoroutineContext, PutLongTask(this, options, key, value, null))
    }

    override suspend fun setString(key: String, value: String, options: SharedPreferencesPigeonOptions) {
        withContext(secondary as CoroutineContext, PreferenceWriteTask(this, options, key, value, null, 1))
    }

    /**
     * Expects a kind 19 bridge. The map is updated under the lock, and a state equal to the stored
     * one returns early without notifying anyone. Listeners are called after the lock is released,
     * and only those registered for that activity.
     */
    fun updateWindowLayout(activity: Activity, layoutInfo: WindowLayoutState) {
        val windowLayoutInfos = context as WeakHashMap<Activity, WindowLayoutState>
        val lock = secondary as ReentrantLock
        lock.lock()
        try {
            if (layoutInfo == windowLayoutInfos[activity]) {
                return
            }
            windowLayoutInfos.put(activity, layoutInfo)
        } finally {
            lock.unlock()
        }

        val registry = (primary as LayoutComponent).registry as LayoutListenerRegistry
        // A CopyOnWriteArrayList iterates over a snapshot, so listeners added or removed during
        // accept do not affect this loop.
        for (listener in registry.listeners as CopyOnWriteArrayList<LayoutListener>) {
            if (listener.activity != activity) {
                continue
            }
            listener.lastState = layoutInfo
            listener.consumer.accept(layoutInfo)
        }
    }

    @Throws(
        PackageManager.NameNotFoundException::class,
        IOException::class,
        NoSuchAlgorithmException::class,
        JSONException::class
    )
    /**
     * Starts a new update. A leftover journal is archived first if it is verified-installed or a
     * terminal failure; otherwise IllegalStateException asks for reconciliation. The current
     * version must be positive and lower than the target, so 41 to 42 passes, while 41 to 41
     * throws IllegalArgumentException. The package is staged before the journal record is written.
     */
    fun prepareInstallation(
        source: String,
        length: Long,
        sha256: String,
        targetVersionCode: Long
    ): PreparedSession {
        synchronized(sessionLock) {
            checkAuthorized()
            // Status and archiving need a kind 1 bridge, so one is built from the same Context.
            if ((primary as InstallationJournal).getJournal() != null) {
                val statusBridge = PlatformBridge(Objects.requireNonNull(context as Context), 1)
                val sessionStatus = statusBridge.getSessionStatus()
                // Read again because getSessionStatus may already have archived a superseded
                // journal, leaving nothing to archive.
                if ((primary as InstallationJournal).getJournal() != null) {
                    check(!sessionStatus.sessionActive) { "Existing installation session remains active." }
                    val state = sessionStatus.state
                    // Only a verified install or a terminal failure may be archived before a new attempt.
                    if ((state != TransactionState.VERIFIED_INSTALLED || !sessionStatus.installVerified) &&
                        (state != TransactionState.TERMINAL_FAILURE || sessionStatus.installVerified)
                    ) {
                        throw IllegalStateException("Existing installation requires reconciliation.")
                    }
                    statusBridge.archiveSession()
                }
            }
            // Whatever path was taken, the journal must be empty before staging.
            check((primary as InstallationJournal).getJournal() == null) {
                "Existing installation requires reconciliation."
            }

            val currentVersionCode = getVersionCode()
            require(currentVersionCode > 0L)
            require(targetVersionCode > currentVersionCode)

            // Staging happens before the record is created, so the record can carry the
            // installer's session id.
            val stagedPackage = (secondary as UpdateInstaller).prepareUpdate(source, length, sha256, targetVersionCode)
            try {
                val journal = primary as InstallationJournal
                val sessionId = stagedPackage.sessionId
                // Lower-casing with Locale.ROOT keeps the stored digest independent of the device
                // locale, matching the exact comparison in verifyInstalledApk.
                val normalizedDigest = sha256.lowercase(Locale.ROOT)
                val record = journal.createJournal(sessionId, currentVersionCode, targetVersionCode, normalizedDigest)
                return PreparedSession(stagedPackage, record)
            } catch (e: Exception) {
                // Staging is undone on a best-effort basis if the record cannot be written, so no
                // session stays staged without a journal entry.
                try {
                    (secondary as UpdateInstaller).abandonPreparedSession(stagedPackage)
                } catch (e3: Exception) {
                    // Best-effort cleanup; the original failure is rethrown below.
                }
                throw e
            }
        }
    }

    /**
     * Collects the upstream flow in `primary`, passing each value through a ForwardingCollector
     * built from the operator and state in the other slots.
     */
    override suspend fun collect(collector: ValueCollector) {
        val upstream = primary as ValueFlow
        upstream.collect(ForwardingCollector(collector, secondary as FlowOperator, context as OperatorState))
    }

    @Throws(
        PackageManager.NameNotFoundException::class,
        IOException::class,
        NoSuchAlgorithmException::class,
        JSONException::class
    )
    /**
     * Derives the transaction state from the journal, the installed version and the installer
     * session, and may advance or archive the journal along the way. Expects a kind 1 bridge. Only
     * the verified path reports installVerified as true.
     */
    fun getSessionStatus(): TransactionResult {
        synchronized(statusLock) {
            val appContext = context as Context
            check(Utils.isAuthorizedApp(appContext)) { "Authorized signed PMP application required." }

            // With no journal the result is NO_TRANSACTION, carrying no versions, no session and
            // no verification.
            val journal = (secondary as InstallationJournal).getJournal()
                ?: return TransactionResult(
                    TransactionState.NO_TRANSACTION,
                    null,
                    null,
                    false,
                    false
                )

            val packageInfo = getPackageInfo()
            val packageVersionCode = if (Build.VERSION.SDK_INT >= 28) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }

            // A newer build than the targeted one supersedes the journaled installation.
            if ((context as Context).packageName == "com.example.is_it_distylium.v046prod" &&
                packageVersionCode > journal.expectedVersionCode
            ) {
                (secondary as InstallationJournal).archiveSuperseded(journal)

                // Besides archiving, any pending submission session with the same session id and
                // record id is cleared under its own lock.
                val sessionId = journal.sessionId
                val id = journal.token
                synchronized(IoUtils.activeSessionLock) {
                    val activeSession = UpdateSubmission.pendingSession
                    if (activeSession != null && activeSession.session.record.sessionId == sessionId && activeSession.session.record.token == id) {
                        UpdateSubmission.pendingSession = null
                    }
                }

                return TransactionResult(
                    TransactionState.NO_TRANSACTION,
                    packageVersionCode,
                    null,
                    false,
                    false
                )
            }

            // A null session info means the installer no longer knows the session, for example
            // after it finished or was abandoned.
            val sessionInfo = (primary as PackageManager).packageInstaller.getSessionInfo(journal.sessionId)
            val sessionExists = sessionInfo != null

            // A live session for another package is never interpreted and always needs review.
            if (sessionInfo != null && sessionInfo.appPackageName != journal.packageName) {
                return buildSessionResult(packageVersionCode, journal, sessionExists, TransactionState.REVIEW_REQUIRED)
            }

            // The target version is installed. Success needs a commit-or-later status and a fresh
            // APK verification; any other combination needs review.
            if (packageVersionCode == journal.expectedVersionCode) {
                val completedStates = setOf(
                    InstallStage.COMMIT_REQUESTED,
                    InstallStage.PENDING_USER_ACTION,
                    InstallStage.SUCCESS_REPORTED,
                    InstallStage.VERIFIED_INSTALLED
                )

                if (completedStates.contains(journal.state) && verifyInstalledApk(journal, packageInfo)) {
                    val status = journal.state
                    var currentJournal: InstallationRecord
                    // COMMIT_REQUESTED and PENDING_USER_ACTION advance to SUCCESS_REPORTED first.
                    // SUCCESS_REPORTED is then marked verified, and an already VERIFIED_INSTALLED
                    // journal is used as it is.
                    if (status != InstallStage.COMMIT_REQUESTED && status != InstallStage.PENDING_USER_ACTION) {
                        currentJournal = journal
                    } else {
                        currentJournal = (secondary as InstallationJournal).updateState(
                            journal.sessionId,
                            journal.token,
                            InstallStage.SUCCESS_REPORTED
                        )
                    }

                    if (currentJournal.state == InstallStage.SUCCESS_REPORTED) {
                        val journalStore = secondary as InstallationJournal
                        val sessionId = currentJournal.sessionId
                        currentJournal = journalStore.markVerified(packageVersionCode, currentJournal.token, sessionId)
                    }

                    // Every success path must end in VERIFIED_INSTALLED before it is reported.
                    check(currentJournal.state == InstallStage.VERIFIED_INSTALLED)

                    return TransactionResult(
                        TransactionState.VERIFIED_INSTALLED,
                        packageVersionCode,
                        journal.expectedVersionCode,
                        sessionExists,
                        true
                    )
                }

                return buildSessionResult(packageVersionCode, journal, sessionExists, TransactionState.REVIEW_REQUIRED)
            }

            // A version that is neither the start nor the target needs review. For example,
            // starting at 41 with target 43 and finding 42 installed.
            if (packageVersionCode != journal.previousVersionCode) {
                return buildSessionResult(packageVersionCode, journal, sessionExists, TransactionState.REVIEW_REQUIRED)
            }

            // The installed version is unchanged, so the journal status decides. PREPARED stays
            // PREPARED while the session exists, else review. COMMIT_REQUESTED and
            // PENDING_USER_ACTION mean awaiting the installer, or the previous version retained
            // once the session is gone. SUCCESS_REPORTED and VERIFIED_INSTALLED always need review.
            // FAILURE_REPORTED and CANCELLED need review while the session lingers, else
            // TERMINAL_FAILURE.
            return when (journal.state) {
                InstallStage.PREPARED -> buildSessionResult(
                    packageVersionCode,
                    journal,
                    sessionExists,
                    if (sessionExists) TransactionState.PREPARED else TransactionState.REVIEW_REQUIRED
                )
                InstallStage.COMMIT_REQUESTED, InstallStage.PENDING_USER_ACTION -> buildSessionResult(
                    packageVersionCode,
                    journal,
                    sessionExists,
                    if (sessionExists) TransactionState.AWAITING_INSTALLER else TransactionState.PREVIOUS_VERSION_RETAINED
                )
                InstallStage.SUCCESS_REPORTED, InstallStage.VERIFIED_INSTALLED ->
                    buildSessionResult(packageVersionCode, journal, sessionExists, TransactionState.REVIEW_REQUIRED)
                InstallStage.FAILURE_REPORTED, InstallStage.CANCELLED -> buildSessionResult(
                    packageVersionCode,
                    journal,
                    sessionExists,
                    if (sessionExists) TransactionState.REVIEW_REQUIRED else TransactionState.TERMINAL_FAILURE
                )
                else -> throw RuntimeFailure()
            }
        }
    }

    /**
     * Releases the TypedArray in `primary`; loadDrawable and loadFont must not run on this bridge
     * afterwards.
     */
    fun recycleAttributes() {
        (primary as TypedArray).recycle()
    }

    /**
     * Every mutating transaction step calls this first; Utils.isAuthorizedApp returning false
     * throws IllegalStateException with the shown message.
     */
    fun checkAuthorized() {
        val appContext = context as Context
        check(Utils.isAuthorizedApp(appContext)) { "Authorized signed PMP application required." }
    }
}
