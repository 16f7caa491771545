/*
 * Stand-in for the url_launcher plugin's WebViewActivity (outside code): the activity that shows a
 * web page. AndroidCompat registers its WebViewReceiver on it through Activity.registerReceiver.
 */
package io.flutter.plugins.urllauncher;

import android.app.Activity;

public class WebViewActivity extends Activity {
}
