// Stand-in for CameraX's CameraInternal: its camera info, whose camera-state LiveData keeps its observers.
package support;

import androidx.lifecycle.C_2;

public class ReleasableCamera {
    public final Info info = new Info();

    public Info getInfo() {
        return info;
    }

    // Stand-in for CameraX's CameraInfoInternal.
    public static final class Info {
        public final C_2 stateData = new C_2();

        public C_2 getStateData() {
            return stateData;
        }
    }
}
