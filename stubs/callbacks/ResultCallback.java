// Stand-in for webview_flutter_android's pigeon reply lambdas under the name CallbackRunnable uses for onReceivedHttpError.
package callbacks;

import kotlin.jvm.functions.Function1;

import webview.pigeon.ReplyCallback;

public class ResultCallback extends ReplyCallback {
    public ResultCallback(int kind, Function1 callback) {
        super(kind, callback);
    }
}
