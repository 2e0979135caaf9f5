// Stand-in for webview_flutter_android's PigeonApiWebViewClient: the registrar its callbacks go through.
package webview.pigeon;

import proxy.ProxyRegistrar;

public class WebViewClientApi {
    public final ProxyRegistrar registrar;

    public WebViewClientApi(ProxyRegistrar registrar) {
        this.registrar = registrar;
    }
}
