package app.ble;

import thermotrack.scan.BleScanLog;
import session.SessionState;

import android.os.ParcelUuid;

import com.soltafen.BleScanService;
import com.soltafen.MainActivity;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class EventDispatchTask implements Runnable {
    public final Map data;
    public final int kind;

    public EventDispatchTask(int kind, Map map) {
        this.kind = kind;
        this.data = map;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Map data = this.data;
        switch (this.kind) {
            case 0:
                SessionState sessionState = BleScanService.sessionState;
                if (sessionState != null) {
                    try {
                        sessionState.send(data);
                    } catch (Exception unused) {
                        ParcelUuid serviceUuid = BleScanService.serviceUuid;
                        BleScanService.sessionState = null;
                    }
                    break;
                }
                break;
            case 1:
                int code1 = MainActivity.requestCode;
                ParcelUuid serviceUuid1 = BleScanService.serviceUuid;
                Intrinsics.checkNotNullParameter(data, "data");
                BleScanLog.dispatchEvent(data);
                break;
            case 2:
                int code2 = MainActivity.requestCode;
                ParcelUuid serviceUuid2 = BleScanService.serviceUuid;
                Intrinsics.checkNotNullParameter(data, "data");
                BleScanLog.dispatchEvent(data);
                break;
            case 3:
                int code3 = MainActivity.requestCode;
                ParcelUuid serviceUuid3 = BleScanService.serviceUuid;
                Intrinsics.checkNotNullParameter(data, "data");
                BleScanLog.dispatchEvent(data);
                break;
            default:
                int code4 = MainActivity.requestCode;
                ParcelUuid serviceUuid4 = BleScanService.serviceUuid;
                Intrinsics.checkNotNullParameter(data, "data");
                BleScanLog.dispatchEvent(data);
                break;
        }
    }
}
