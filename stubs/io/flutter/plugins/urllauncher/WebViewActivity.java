// Stand-in for url_launcher_android's in-app WebViewActivity.
package io.flutter.plugins.urllauncher;

import android.app.Activity;

public class WebViewActivity extends Activity {
}
