// Stand-in for CameraX's ImageReaderProxy.
package core;

public interface Source {
}
