// Stand-in for CameraX's CameraRepository under TaskRunnable's name; camera.CameraRepository does the work.
package support;

import camera.CameraRepository;

public class CameraRegistry extends CameraRepository {
}
