package app.ble;

import android.app.Activity;

import com.soltafen.MainActivity;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class EventForwarder implements Function1 {
    public final MainActivity activity;
    public final int kind;

    public EventForwarder(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        k3.k_2 unit = k3.k_2.a;
        Activity activity = this.activity;
        switch (this.kind) {
            case 0:
                int code = MainActivity.requestCode;
                Map event = (Map) obj;
                z3.h.e(event, "event");
                activity.runOnUiThread(new EventDispatchTask(2, event));
                break;
            case 1:
                int code2 = MainActivity.requestCode;
                Map event2 = (Map) obj;
                z3.h.e(event2, "event");
                activity.runOnUiThread(new EventDispatchTask(1, event2));
                break;
            case 2:
                int code3 = MainActivity.requestCode;
                Map event3 = (Map) obj;
                z3.h.e(event3, "event");
                activity.runOnUiThread(new EventDispatchTask(3, event3));
                break;
            default:
                int code4 = MainActivity.requestCode;
                Map event4 = (Map) obj;
                z3.h.e(event4, "event");
                activity.runOnUiThread(new EventDispatchTask(4, event4));
                break;
        }
        return unit;
    }
}
