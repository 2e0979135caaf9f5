// Stand-in for the surface processor's TransformationInfoListener (CameraX); the work is app.dispatch.CallbackAdapter's onFrameInfo (a final class, so held here).
package dispatch;

import app.dispatch.CallbackAdapter;

public class TransformCallback {
    public final CallbackAdapter adapter;

    public TransformCallback(int kind, Object target, Object argument) {
        this.adapter = new CallbackAdapter(kind, target, argument);
    }
}
