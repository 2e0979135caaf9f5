// Stand-in for PigeonApiWebViewClient under its R8 name (DispatchTask): a = the registrar.
package h3;

import webview.pigeon.WebViewClientApi;

public class o_2 extends WebViewClientApi {
    public final F.i_2 a;

    public o_2(F.i_2 registrar) {
        super(registrar);
        this.a = registrar;
    }
}
