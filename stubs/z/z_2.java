// Stand-in for CameraX's DynamicRange under its R8 name; camera.OutputConfig carries it.
package z;

public class z_2 {
}
