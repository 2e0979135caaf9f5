// Stand-in for CameraX camera2's CaptureSession: marked closed, then released (its release future completes).
package device;

import com.google.common.util.concurrent.SettableFuture;

public class CaptureSession {
    public boolean closed;
    public final SettableFuture<Object> releaseResult = SettableFuture.create();

    public void markClosed() {
        closed = true;
    }

    public SettableFuture<Object> release() {
        releaseResult.set(null);
        return releaseResult;
    }
}
