// Stand-in for the merged Consumer<SurfaceRequest.Result> lambdas of the camera plug-ins (kind 3: mobile_scanner's preview surface).
package app.dispatch;

import function.ValueConsumer;

public final class ResultConsumer implements ValueConsumer {
    public ResultConsumer(int kind) {
    }

    @Override
    public void accept(Object result) {
        // Kind 3: the preview surface needs no clean-up once the camera is done with it.
    }
}
