// Stand-in for CameraX's SurfaceEdge under its R8 name; effects.Processor is one.
package N;

public interface l_2 {
}
