// Stand-in for CameraX's SurfaceProcessorNode.Out: output config -> SurfaceEdge.
package effects;

import java.util.HashMap;

public class ProcessorMap extends HashMap<Object, Processor> {
}
