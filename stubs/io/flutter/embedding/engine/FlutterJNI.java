// Stand-in for Flutter's FlutterJNI (the engine host): records that the default font manager was prefetched.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public boolean defaultFontManagerPrefetched;

    public void prefetchDefaultFontManager() {
        defaultFontManagerPrefetched = true;
    }
}
