// Stand-in for CameraX's SessionConfig: its repeating capture config (callbacks and tag bundle).
package core;

import java.util.ArrayList;
import java.util.List;

public class SessionSetup {
    public final Config config = new Config();

    // Stand-in for CameraX's CaptureConfig.
    public static final class Config {
        public final List<CaptureCallback> callbacks = new ArrayList<>();
        public Object tag;
    }
}
