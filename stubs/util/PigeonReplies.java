// Stand-in for webview_flutter_android's pigeon helpers under the name PlatformCallbackHandler uses for wrapResult; pigeon.PigeonUtils does the work.
package util;

import pigeon.PigeonUtils;

public final class PigeonReplies extends PigeonUtils {
}
