// Stand-in for CameraX's Logger under TaskRunnable's name; support.Logger does the work.
package util;

import support.Logger;

public class LogUtil extends Logger {
}
