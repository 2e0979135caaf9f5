// Stand-in for webview_flutter_android's native WebViewClient (WebViewClientImpl): its pigeon API.
package webview.pigeon;

public class WebViewClientProxy {
    public final WebViewClientApi api;

    public WebViewClientProxy(WebViewClientApi api) {
        this.api = api;
    }
}
