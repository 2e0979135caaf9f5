// Stand-in for webview_flutter_android's instance-manager API under the name TaskRunner uses: MessengerHolder with its messenger as `messenger`.
package webview;

import messaging.BinaryMessenger;
import messaging.Messenger;

import webview.pigeon.MessengerHolder;

public class InstanceManagerApi extends MessengerHolder {
    public final Messenger messenger;

    public InstanceManagerApi(BinaryMessenger messenger) {
        super(messenger);
        this.messenger = messenger;
    }
}
