/*
 * Delivers one event map, either to the service's current session (kind 0) or to
 * BleScanLog.dispatchEvent (every other kind); EventForwarder creates these with kinds 1 to 4 and
 * runs them on the UI thread.
 */
package app.ble;

import thermotrack.scan.BleScanLog;
import session.SessionState;


import com.soltafen.BleScanService;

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
        switch (this.kind) {
            case 0:
                SessionState sessionState = BleScanService.sessionState;
                // With no session set, the event is silently dropped.
                if (sessionState != null) {
                    try {
                        sessionState.send(data);
                    } catch (Exception unused) {
                        // A failing send clears the shared session, so later kind-0 events are
                        // dropped until a new session is assigned.
                        BleScanService.sessionState = null;
                    }
                    break;
                }
                break;
            // Kinds 1 to 4 behave identically; checkNotNullParameter throws if the map is null.
            case 1:
                Intrinsics.checkNotNullParameter(data, "data");
                BleScanLog.dispatchEvent(data);
                break;
            case 2:
                Intrinsics.checkNotNullParameter(data, "data");
                BleScanLog.dispatchEvent(data);
                break;
            case 3:
                Intrinsics.checkNotNullParameter(data, "data");
                BleScanLog.dispatchEvent(data);
                break;
            default:
                Intrinsics.checkNotNullParameter(data, "data");
                BleScanLog.dispatchEvent(data);
                break;
        }
    }
}
