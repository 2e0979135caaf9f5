// Stand-in for CameraX's Logger under PlatformCallbackHandler's name; support.Logger does the work.
package util;

import support.Logger;

public class CaptureLogger extends Logger {
}
