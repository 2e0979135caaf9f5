// Stand-in for webview_flutter_android's pigeon reply lambdas under the name TaskRunnable uses for JavaScriptChannel.postMessage.
package observe;

import kotlin.jvm.functions.Function1;

import webview.pigeon.ReplyCallback;

public class ReplyAdapter extends ReplyCallback {
    public ReplyAdapter(int kind, Function1 callback) {
        super(kind, callback);
    }
}
