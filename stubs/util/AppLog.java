// Stand-in for CameraX's Logger under the name PlatformCallbackHandler uses for its set-up check; support.Logger does the work.
package util;

import support.Logger;

public final class AppLog extends Logger {
}
