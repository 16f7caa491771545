/*
 * Loads the engine of the session (PlatformBridge.getSessionInstance, kind 7). startInitialization
 * reads the application's engine settings into a kind 6 bridge (library name and assets directory
 * from the manifest meta-data, or the kind 6 defaults "libapp.so" and "flutter_assets", plus the
 * native library directory) and prepares the engine's storage directory on the session's thread
 * pool; ensureInitializationComplete waits for it and starts FlutterJNI with the shell arguments
 * built from those settings. Both run once.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class EngineLoader {
    public static final String LIBRARY_NAME_KEY = EngineLoader.class.getName() + ".aot-shared-library-name";
    public static final String ASSETS_DIRECTORY_KEY = EngineLoader.class.getName() + ".flutter-assets-dir";

    public boolean initialized;
    public boolean started;
    public FlutterJNI flutterJni;
    public ExecutorService executorService;
    /** The kind 6 settings read by startInitialization. */
    public PlatformBridge settings;
    private Future<String> storageDirectory;

    public void startInitialization(Context context) throws PackageManager.NameNotFoundException {
        if (started) {
            return;
        }
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        settings = new PlatformBridge(metaData == null ? null : metaData.getString(LIBRARY_NAME_KEY),
                metaData == null ? null : metaData.getString(ASSETS_DIRECTORY_KEY),
                context.getApplicationInfo().nativeLibraryDir);
        storageDirectory = executorService.submit(() -> context.getDir("flutter", Context.MODE_PRIVATE).getPath());
        started = true;
    }

    public void ensureInitializationComplete(Context context) throws Exception {
        if (initialized) {
            return;
        }
        String storage = storageDirectory.get();
        String[] shellArgs = {
                "--aot-shared-library-name=" + settings.context + File.separator + settings.primary,
                "--flutter-assets-dir=" + settings.secondary,
                "--cache-dir-path=" + storage};
        flutterJni.init(context, shellArgs, (String) settings.secondary, storage, storage, System.currentTimeMillis());
        initialized = true;
    }
}
