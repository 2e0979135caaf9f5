/*
 * Handles two GATT results picked by kind: kind 0 logs whether a characteristic write was
 * acknowledged, and any other kind treats the target as the BluetoothGatt after service discovery.
 * Discovery logs every service with its characteristics, then looks up the backfill service and
 * its params characteristic, finishing the session with an error if either is missing. Otherwise
 * it subscribes to the password characteristic when a password is set and that characteristic
 * exists, or else straight to params; DescriptorWriteAction's branches for those two
 * characteristics take over once the subscription completes.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class GattResultAction implements Function0 {
    public final int kind;
    public final int status;
    /**
     * A characteristic for kind 0 and a BluetoothGatt for any other kind; the casts are unchecked,
     * so a mismatched type throws ClassCastException.
     */
    public final Object target;

    public GattResultAction(int status, int kind, Object target) {
        this.kind = kind;
        this.status = status;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        BluetoothGattCharacteristic paramsCharacteristic;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                BluetoothGattCharacteristic bluetoothGattCharacteristic = (BluetoothGattCharacteristic) target;
                // Only logs the outcome; no step timeout or next write is started here.
                if (status != 0) {
                    UUID uuid = bluetoothGattCharacteristic.getUuid();
                    Intrinsics.checkNotNullExpressionValue(uuid, "getUuid(...)");
                    BackfillController.emit(BackfillController.logEvent("error", "Write to " + BackfillController.shortUuid(uuid) + " FAILED \u00b7 status " + BackfillController.errorName(status)));
                } else {
                    UUID uuid2 = bluetoothGattCharacteristic.getUuid();
                    Intrinsics.checkNotNullExpressionValue(uuid2, "getUuid(...)");
                    BackfillController.emit(BackfillController.logEvent("info", "Write to " + BackfillController.shortUuid(uuid2) + " acknowledged"));
                }
                return unit;
            default:
                // The discovery status is only logged; the lookup below runs whatever its value.
                BackfillController.emit(BackfillController.logEvent("info", "Services discovered \u00b7 status " + BackfillController.errorName(status) + " \u00b7 " + ((BluetoothGatt) target).getServices().size() + " service(s) \u00b7 " + BackfillController.elapsedSeconds()));
                for (BluetoothGattService bluetoothGattService : ((BluetoothGatt) target).getServices()) {
                    List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                    Intrinsics.checkNotNullExpressionValue(characteristics, "getCharacteristics(...)");
                    // Separator ", " with no prefix or postfix; a limit of -1 means no truncation,
                    // so the "..." marker is never added.
                    String characteristicNames = CollectionsKt.joinToString(characteristics, ", ", "", "", -1, "...", new ValueFormatter(2));
                    UUID uuid3 = bluetoothGattService.getUuid();
                    Intrinsics.checkNotNullExpressionValue(uuid3, "getUuid(...)");
                    String shortUuid = BackfillController.shortUuid(uuid3);
                    // A service with no characteristics yields an empty string, which is replaced
                    // so the log line is not blank.
                    if (characteristicNames.length() == 0) {
                        characteristicNames = "(no characteristics)";
                    }
                    BackfillController.emit(BackfillController.logEvent("info", shortUuid + ": " + characteristicNames));
                }
                BluetoothGattService service = ((BluetoothGatt) target).getService(BackfillController.SERVICE_UUID);
                if (service != null) {
                    paramsCharacteristic = service.getCharacteristic(BackfillController.CHAR_PARAMS);
                } else {
                    paramsCharacteristic = null;
                }
                // Both the service and its params characteristic must exist; the password
                // characteristic is optional.
                if (service != null && paramsCharacteristic != null) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(BackfillController.CHAR_PASSWORD);
                    // An empty password skips authentication; a password with no matching
                    // characteristic logs an error and falls through to the params subscription.
                    if (BackfillController.currentPassword().length() > 0) {
                        if (characteristic == null) {
                            BackfillController.emit(BackfillController.logEvent("error", "A password was supplied but the sensor has no AA04 characteristic \u2014 continuing without it"));
                        } else {
                            BackfillController.emit(BackfillController.logEvent("info", "Subscribing to password (AA04) to authenticate"));
                            BackfillController.startStepTimeout("notify-password", 20000L);
                            BackfillController.enableNotifications((BluetoothGatt) target, characteristic);
                            // Returns before the params subscription below, so only one
                            // subscription is started per discovery.
                            return unit;
                        }
                    }
                    BackfillController.emit(BackfillController.logEvent("info", "Subscribing to params (AA01)"));
                    // The 20 000 ms timeout named notify-params is armed before the subscription
                    // is requested.
                    BackfillController.startStepTimeout("notify-params", 20000L);
                    BackfillController.enableNotifications((BluetoothGatt) target, paramsCharacteristic);
                } else {
                    BackfillController.finish("Sensor does not expose the AA00 service \u2014 not an MK sensor or firmware too old");
                }
                return unit;
        }
    }
}
