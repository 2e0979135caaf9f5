// Stand-in for webview_flutter_android's pigeon helpers as PlatformCallbackHandler calls them: wrapResult (a success reply is the one-element list [result]), report a failed pigeon_newInstance, and the error-details text.
package pigeon;

import android.util.Log;

import java.util.Collections;
import java.util.List;

import webview.PigeonException;

public class PigeonUtils {
    public static List<Object> wrap(Object result) {
        return Collections.singletonList(result);
    }

    public static void replyWithError(PigeonException error, String className, Object binaryMessenger) {
        Log.e("PigeonUtils", className + ".pigeon_newInstance failed: " + error.code + ": " + error.getMessage());
    }

    public static void replyWithChannelError(Object binaryMessenger, String code, String message, String details, String className) {
        replyWithError(new PigeonException(code, message, details), className, binaryMessenger);
    }

    public static String concat(String a, Object b, String c, String d) {
        return a + b + c + d;
    }
}
