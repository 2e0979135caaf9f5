// Stand-in for CameraX's CameraCaptureResultImageInfo: holds a capture result.
package result;

import core.CaptureResult;

public class ResultHolder {
    public final CaptureResult result;

    public ResultHolder(CaptureResult result) {
        this.result = result;
    }
}
