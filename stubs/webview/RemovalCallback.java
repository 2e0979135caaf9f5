// Stand-in for the removeStrongReference result callback under the name TaskRunner uses.
package webview;

import webview.pigeon.RemoveStrongReferenceCallback;

public class RemovalCallback extends RemoveStrongReferenceCallback {
    public RemovalCallback(long identifier) {
        super(identifier);
    }
}
