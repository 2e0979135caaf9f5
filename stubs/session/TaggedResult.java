// Stand-in for CameraX's VirtualCameraCaptureResult: a capture result re-tagged for a child; a timestamp of -1 keeps the base one.
package session;

import core.CaptureResult;

public class TaggedResult implements CaptureResult {
    public final CaptureResult base;
    public final Object tag;
    public final long timestamp;

    public TaggedResult(CaptureResult base, Object tag, long timestamp) {
        this.base = base;
        this.tag = tag;
        this.timestamp = timestamp;
    }

    @Override
    public long key() {
        return timestamp != -1L ? timestamp : base.key();
    }
}
