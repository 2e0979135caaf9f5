package startup;

public final class AppBootstrap {
    // Called on every service onCreate; the app has nothing to set up here, so repeated calls are harmless.
    public static void initialize() {
    }
}
