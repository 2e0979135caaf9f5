// Stand-in for CameraX's SurfaceOutput under TaskRunner's name; see effects.OutputSurface.
package effects;

public interface OutputHandle extends OutputSurface {
}
