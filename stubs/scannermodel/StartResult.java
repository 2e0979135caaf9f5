// Stand-in for mobile_scanner's start parameters: texture id, preview size, torch state, camera count.
package scannermodel;

public class StartResult {
    public final long textureId;
    public final double width;
    public final double height;
    public final int torchState;
    public final int cameraCount;

    public StartResult(long textureId, double width, double height, int torchState, int cameraCount) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        this.torchState = torchState;
        this.cameraCount = cameraCount;
    }
}
