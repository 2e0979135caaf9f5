// Stand-in for CameraX's DynamicRange: isEnabled() = is10BitHdr().
package camera;

import z.z_2;

public class OutputConfig extends z_2 {
    public final boolean enabled;

    public OutputConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
