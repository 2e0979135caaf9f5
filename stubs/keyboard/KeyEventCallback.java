// Stand-in for Flutter's KeyboardManager.Responder.OnKeyEventHandledCallback.
package keyboard;

public interface KeyEventCallback {
    void onKeyEventHandled(boolean handled);
}
