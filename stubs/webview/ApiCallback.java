// Stand-in for the native instance pigeon_defaultConstructor makes (e.g. a WebViewClientImpl) for its pigeon API; the instance manager keeps it.
package webview;

public class ApiCallback {
    public ApiCallback(ApiHost api) {
    }
}
