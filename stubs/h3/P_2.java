// Stand-in for webview_flutter_android's pigeon reply lambdas under their R8 name (DispatchTask).
package h3;

import kotlin.jvm.functions.Function1;

import webview.pigeon.ReplyCallback;

public class P_2 extends ReplyCallback {
    public P_2(int kind, Function1 callback) {
        super(kind, callback);
    }
}
