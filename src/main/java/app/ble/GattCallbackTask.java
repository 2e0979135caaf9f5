/*
 * Handles a Bluetooth GATT connection-state or MTU result as a Function0 that always returns Unit.
 * A kind of 0 means a connection-state change. Connecting (state 2) requests an MTU of 247, and
 * disconnecting (state 0) either retries or ends the session. Any other kind is an MTU result,
 * which moves on to service discovery. Each step first starts a 20-second step timeout in
 * BackfillController, so a callback that never arrives ends in that step's timeout path.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;

import util.TextFormatter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** A GATT connection-state or MTU callback, run on the backfill task queue. */
public final class GattCallbackTask implements Function0 {
    public final int kind; // 0 = connection state, otherwise mtu
    public final int state; // the new connection state, or the MTU
    public final int status;
    public final BluetoothGatt gatt;

    public GattCallbackTask(int state, int status, int kind, BluetoothGatt gatt) {
        this.kind = kind; this.state = state; this.status = status; this.gatt = gatt;
    }

    @Override public final Object invoke() {
        Unit ok = Unit.INSTANCE;
        BluetoothGatt g = gatt;
        switch (kind) {
            case 0:
                if (state != 0) {
                    // States other than disconnected (0) and connected (2), such as the
                    // transitional ones, are ignored.
                    if (state != 2) return ok;
                    BackfillController.emit(BackfillController.logEvent("info", "Connected · status " + BackfillController.errorName(status) + " · " + BackfillController.elapsedSeconds() + " — requesting MTU 247"));
                    // The timeout starts before requestMtu, so a missing MTU callback times out
                    // under the "mtu" step.
                    BackfillController.startStepTimeout("mtu", 20000L);
                    // If the MTU request is refused, no MTU callback will come, so the timeout is
                    // restarted as "discover" and discovery is started directly.
                    if (!g.requestMtu(247)) { BackfillController.emit(BackfillController.logEvent("info", "requestMtu refused — discovering services directly")); BackfillController.startStepTimeout("discover", 20000L); g.discoverServices(); }
                    return ok;
                }
                String why = TextFormatter.concat("Disconnected · status ", BackfillController.errorName(status));
                if (BackfillController.retryIfPossible(why)) return ok;
                // The hint about locked or non-connectable sensors is appended only while
                // totalRecords is still negative.
                BackfillController.finish(why + (BackfillController.totalRecords < 0 ? " — a password-locked sensor drops the link exactly like this, and so does one that is not currently connectable" : ""));
                return ok;
            default:
                BackfillController.emit(BackfillController.logEvent("info", "MTU " + state + " (status " + BackfillController.errorName(status) + ") — discovering services"));
                BackfillController.startStepTimeout("discover", 20000L);
                g.discoverServices();
                return ok;
        }
    }
}
