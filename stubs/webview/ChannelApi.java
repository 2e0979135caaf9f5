// Stand-in for webview_flutter_android's PigeonApiJavaScriptChannel: the registrar its calls go through.
package webview;

import support.ApiRegistrar;

public class ChannelApi {
    public final ApiRegistrar registrar;

    public ChannelApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
