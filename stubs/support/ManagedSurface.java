// Stand-in for CameraX's DeferrableSurface under TaskRunnable's name; core.ManagedSurface does the work.
package support;

public class ManagedSurface extends core.ManagedSurface {
}
