// Stand-in for CameraX's GLUtils checks: renderer initialised as expected, call on the GL thread.
package gl;

public final class GlChecks {
    public static void checkInitialized(boolean initialized, boolean expected) {
        if (initialized != expected) {
            throw new IllegalStateException(expected ? "OpenGlRenderer is not initialized" : "OpenGlRenderer is already initialized");
        }
    }

    public static void checkGlThread(Thread glThread) {
        if (Thread.currentThread() != glThread) {
            throw new IllegalStateException("Method call must be on the GL thread");
        }
    }

    // CallbackAdapter's name for checkGlThread.
    public static void checkThread(Thread glThread) {
        checkGlThread(glThread);
    }
}
