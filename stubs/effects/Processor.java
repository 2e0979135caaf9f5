// Stand-in for CameraX's SurfaceEdge held in a processing node's outputs: release() = close().
package effects;

import N.l_2;

public class Processor implements l_2 {
    public boolean released;

    public void release() {
        released = true;
    }
}
