/*
 * Static helpers for platform calls: moving a file, registering a receiver and starting a
 * foreground service.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.flutter.plugins.urllauncher.WebViewActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public abstract class AndroidCompat {
    public static boolean moveFile(File source, File target) {
        try {
            // REPLACE_EXISTING overwrites an existing target; an IOException is reported as false,
            // while unchecked exceptions still propagate.
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static Intent registerReceiver(WebViewActivity activity, WebViewReceiver receiver, IntentFilter filter) {
        // Both registration helpers pass no permission and no scheduler handler, and differ only
        // in the flags value, 0 here and RECEIVER_EXPORTED below.
        return activity.registerReceiver(receiver, filter, null, null, 0);
    }

    public static Intent registerExportedReceiver(WebViewActivity activity, WebViewReceiver receiver, IntentFilter filter) {
        return activity.registerReceiver(receiver, filter, null, null, Context.RECEIVER_EXPORTED);
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
