// The name TaskRunnable's kind 23 gives ValueFormatter's no-op reply callbacks (kinds 6-9).
package app.ble;

public class ReplyCallback extends ValueFormatter {
    public ReplyCallback(int kind) {
        super(kind);
    }
}
