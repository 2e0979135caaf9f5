// Stand-in for CameraX's ImageReaderProxy.OnImageAvailableListener.
package core;

public interface SourceListener {
    void onAvailable(Source source);
}
