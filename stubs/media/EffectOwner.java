// Stand-in for CameraX's SurfaceProcessorNode: its output edges (null until transformed).
package media;

import effects.ProcessorMap;

public class EffectOwner {
    public ProcessorMap processors;
}
