// Stand-in for the runnable of CameraX's SurfaceRequest.setTransformationInfoListener (kind 0): delivers the known transformation to the listener.
package surface;

import dispatch.TransformCallback;

public class TransformNotifier implements Runnable {
    public final TransformCallback listener;
    public final TransformInfo info;

    public TransformNotifier(TransformCallback listener, TransformInfo info, int kind) {
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void run() {
        listener.adapter.onFrameInfo(info);
    }
}
