// Stand-in for the native WebViewClient under its R8 name (DispatchTask): a = its pigeon API.
package h3;

import webview.pigeon.WebViewClientProxy;

public class i0_2 extends WebViewClientProxy {
    public final o_2 a;

    public i0_2(o_2 api) {
        super(api);
        this.a = api;
    }
}
