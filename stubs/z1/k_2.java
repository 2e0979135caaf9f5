// Stand-in for an R8-named CameraX processing-node class: z(input edge, output entry) sends the surface output for that entry; kept here.
package z1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import N.l_2;

public class k_2 {
    public final List<Map.Entry> sentOutputs = new ArrayList<>();

    public void z(l_2 input, Map.Entry output) {
        sentOutputs.add(output);
    }
}
