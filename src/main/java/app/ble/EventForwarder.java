/*
 * Function1 that takes an event map from whatever thread produced it and reposts it to
 * MainActivity's UI thread as an EventDispatchTask, always returning Unit.
 */
package app.ble;

import com.soltafen.MainActivity;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class EventForwarder implements Function1<Map<String, ?>, Unit> {
    public final MainActivity activity;
    /**
     * Chooses the EventDispatchTask kind: 0 becomes 2, 1 stays 1, 2 becomes 3 and anything else
     * becomes 4; each of those ends in BleScanLog.dispatchEvent, never the session path.
     */
    public final int kind;

    public EventForwarder(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(Map<String, ?> event) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(event, "event");
                // runOnUiThread runs the task at once when already on the UI thread and otherwise
                // posts it to the UI thread's queue.
                activity.runOnUiThread(new EventDispatchTask(2, event));
                break;
            case 1:
                Intrinsics.checkNotNullParameter(event, "event");
                activity.runOnUiThread(new EventDispatchTask(1, event));
                break;
            case 2:
                Intrinsics.checkNotNullParameter(event, "event");
                activity.runOnUiThread(new EventDispatchTask(3, event));
                break;
            default:
                Intrinsics.checkNotNullParameter(event, "event");
                activity.runOnUiThread(new EventDispatchTask(4, event));
                break;
        }
        return unit;
    }
}
