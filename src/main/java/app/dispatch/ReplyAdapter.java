// The name TaskRunner's kind 21 gives PlatformCallbackHandler's pigeon replies (kind 18: removeStrongReference).
package app.dispatch;

public class ReplyAdapter extends PlatformCallbackHandler {
    public ReplyAdapter(int kind, Object target) {
        super(kind, target);
    }
}
