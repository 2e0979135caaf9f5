package app.ble;

import android.app.Activity;

import com.soltafen.MainActivity;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class EventForwarder implements Function1<Map<String, ?>, Unit> {
    public final MainActivity activity;
    public final int kind;

    public EventForwarder(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(Map<String, ?> obj) {
        Unit unit = Unit.INSTANCE;
        Activity activity = this.activity;
        switch (this.kind) {
            case 0:
                int code = MainActivity.requestCode;
                Map event = (Map) obj;
                Intrinsics.checkNotNullParameter(event, "event");
                activity.runOnUiThread(new EventDispatchTask(2, event));
                break;
            case 1:
                int code2 = MainActivity.requestCode;
                Map event2 = (Map) obj;
                Intrinsics.checkNotNullParameter(event2, "event");
                activity.runOnUiThread(new EventDispatchTask(1, event2));
                break;
            case 2:
                int code3 = MainActivity.requestCode;
                Map event3 = (Map) obj;
                Intrinsics.checkNotNullParameter(event3, "event");
                activity.runOnUiThread(new EventDispatchTask(3, event3));
                break;
            default:
                int code4 = MainActivity.requestCode;
                Map event4 = (Map) obj;
                Intrinsics.checkNotNullParameter(event4, "event");
                activity.runOnUiThread(new EventDispatchTask(4, event4));
                break;
        }
        return unit;
    }
}
