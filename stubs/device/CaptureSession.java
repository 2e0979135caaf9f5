// Stand-in for CameraX camera2's CaptureSession: marked closed, then released (its release future completes).
package device;

import async.ListenableResult;

public class CaptureSession {
    public boolean closed;
    public final ListenableResult releaseResult = new ListenableResult();

    public void markClosed() {
        closed = true;
    }

    public ListenableResult release() {
        releaseResult.complete(null);
        return releaseResult;
    }
}
