// Stand-in for CameraX's DualSurfaceProcessorNode: its output edges (null until transformed).
package core;

import effects.ProcessorMap;

public class EffectHost {
    public ProcessorMap processors;
}
