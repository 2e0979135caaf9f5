// Stand-in for Flutter's FlutterLoader: the engine's JNI it initialises.
package engine;

import io.flutter.embedding.engine.FlutterJNI;

public class EngineLoader {
    public final FlutterJNI jni;

    public EngineLoader(FlutterJNI jni) {
        this.jni = jni;
    }
}
