// Stand-in for a CameraX ImageReaderProxy implementation (the metadata image reader).
package core;

public class QueuedSource implements Source {
}
