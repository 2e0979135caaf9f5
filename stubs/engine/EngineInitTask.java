// Stand-in for FlutterLoader's background init task: the loader it belongs to.
package engine;

public class EngineInitTask {
    public final Object loader;

    public EngineInitTask(Object loader) {
        this.loader = loader;
    }
}
