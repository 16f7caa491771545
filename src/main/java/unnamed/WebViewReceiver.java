/*
 * Registered on a web view activity (AndroidCompat.registerReceiver): a broadcast that matches its
 * filter closes that activity.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class WebViewReceiver extends BroadcastReceiver {
    public final Activity activity;

    public WebViewReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
