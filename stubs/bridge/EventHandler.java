// Stand-in for mobile_scanner's BarcodeHandler (an EventChannel stream handler): the event sink of the listening side, null when none.
package bridge;

public class EventHandler {
    public Object eventSink;
}
