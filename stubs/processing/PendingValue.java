// Stand-in for CameraX's SurfaceEdge.SettableSurface: a DeferrableSurface that keeps the completer of its pending surface future.
package processing;

import concurrent.Completer;

import support.ManagedSurface;

public class PendingValue extends ManagedSurface {
    public Completer completer;
}
