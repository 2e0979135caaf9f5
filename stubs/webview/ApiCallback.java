// Stand-in for the native instance pigeon_defaultConstructor makes (e.g. a WebViewClientImpl): its pigeon API.
package webview;

public class ApiCallback {
    public final ApiHost api;

    public ApiCallback(ApiHost api) {
        this.api = api;
    }
}
