// Stand-in for CameraX Logger's set-up check before logging.
package util;

public final class AppLog {
    public static void prepare() {
        // Nothing to set up before logging here.
    }
}
