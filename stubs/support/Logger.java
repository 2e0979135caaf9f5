// Stand-in for CameraX's Logger: the set-up check before logging, and debug, warning (log) and error lines to android.util.Log.
package support;

import android.util.Log;

public class Logger {
    public static void prepare() {
        // Nothing to set up before logging here.
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
