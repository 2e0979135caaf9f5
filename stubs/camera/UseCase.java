// Stand-in for CameraX's UseCase: its session config.
package camera;

import core.SessionSetup;

public class UseCase {
    public final SessionSetup sessionSetup = new SessionSetup();
}
