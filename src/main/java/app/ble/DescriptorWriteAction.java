/*
 * Handles the result of a descriptor write that GattCallback posts after notifications are enabled
 * on a characteristic, and moves the backfill session on according to which characteristic was
 * subscribed. A failed status logs an error and ends the session through BackfillController.finish
 * with a reason. On success, the password characteristic gets the framed password, the params
 * characteristic branches on the shared BackfillController.mode, and the history characteristic
 * only gets a longer timeout while data streams in. The password write and every params write are
 * preceded by arming a named step timeout.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class DescriptorWriteAction implements Function0 {
    public final BluetoothGattDescriptor descriptor;
    public final int status;
    public final BluetoothGatt gatt;

    public DescriptorWriteAction(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
        this.descriptor = bluetoothGattDescriptor;
        this.status = status;
        this.gatt = bluetoothGatt;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The name comes from the characteristic that owns the descriptor, so both the failure and
        // success logs name what was subscribed.
        String shortName = BackfillController.shortUuid(this.descriptor.getCharacteristic().getUuid());
        // Status 0 is GATT_SUCCESS; any other value is treated as a failed subscription.
        if (status != 0) {
            BackfillController.emit(BackfillController.logEvent("error", "Subscribe to " + shortName + " FAILED \u00b7 status " + BackfillController.errorName(status)));
            // A non-null reason is passed here; the verify branch below passes null instead.
            BackfillController.finish("Could not enable notifications on ".concat(shortName));
        } else {
            BackfillController.emit(BackfillController.logEvent("info", "Subscribed to ".concat(shortName)));
            UUID uuid = this.descriptor.getCharacteristic().getUuid();
            UUID passwordCharUuid = BackfillController.CHAR_PASSWORD;
            // Intrinsics.areEqual is a null-safe equals, so a null UUID matches none of the three
            // branches and nothing further happens.
            if (Intrinsics.areEqual(uuid, passwordCharUuid)) {
                BluetoothGatt bluetoothGatt = this.gatt;
                String password = BackfillController.currentPassword();
                // UTF-8 encoding means the byte count can exceed the character count for non-ASCII
                // passwords; the frame and the log both use the byte count.
                byte[] bytes = password.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                // Password frame: 4-byte header followed by the password bytes
                byte[] frame = new byte[bytes.length + 4];
                frame[0] = -22;
                frame[1] = 1;
                frame[2] = 81;
                // The cast keeps only the low eight bits, so a 300-byte password would record 44
                // here while the frame still holds all 300 bytes.
                frame[3] = (byte) bytes.length;
                // Copies the whole password into the frame starting at offset 4, right after the
                // header.
                ArraysKt.copyInto(bytes, frame, 4, 0, bytes.length);
                BackfillController.emit(BackfillController.logEvent("info", "Sending password (" + bytes.length + " bytes) to AA04"));
                // The 20 000 ms timeout named password is armed before the write is queued.
                BackfillController.startStepTimeout("password", 20000L);
                Intrinsics.checkNotNullExpressionValue(passwordCharUuid, "access$getCHAR_PASSWORD$p(...)");
                BackfillController.writeCharacteristic(bluetoothGatt, passwordCharUuid, frame);
            } else if (Intrinsics.areEqual(uuid, BackfillController.CHAR_PARAMS)) {
                // Publishes the current password as an event once params notifications are on,
                // before the mode-specific step starts.
                BackfillController.emit(MapsKt.mapOf(new Pair("type", ""), new Pair("kind", "password"), new Pair("", Boolean.TRUE), new Pair("password", BackfillController.currentPassword())));
                BluetoothGatt bluetoothGatt2 = this.gatt;
                String mode = BackfillController.mode;
                // A string switch compiled to hashCode cases, each confirmed by equals; any mode
                // other than config, verify or erase logs a clock read and arms the 20 s counter
                // timeout before writing to params.
                switch (mode.hashCode()) {
                    case -1354792126:
                        if (!mode.equals("config")) {
                            BackfillController.emit(BackfillController.logEvent("info", "Reading the sensor clock"));
                            BackfillController.startStepTimeout("counter", 20000L);
                            BackfillController.writeParams(bluetoothGatt2, new byte[]{});
                            break;
                        } else {
                            // Both shared config counters are zeroed before readNextConfig runs,
                            // so progress from an earlier config run is not carried over.
                            BackfillController.configStep = 0;
                            BackfillController.configIndex = 0;
                            BackfillController.readNextConfig(bluetoothGatt2);
                            break;
                        }
                    case -819951495:
                        if (!mode.equals("verify")) {
                            BackfillController.emit(BackfillController.logEvent("info", "Reading the sensor clock"));
                            BackfillController.startStepTimeout("counter", 20000L);
                            BackfillController.writeParams(bluetoothGatt2, new byte[]{});
                            break;
                        } else {
                            BackfillController.emit(BackfillController.logEvent("info", "Password proved \u2014 the sensor let us in"));
                            // In verify mode a successful login is the whole job, so the session
                            // ends with no error reason and no params write.
                            BackfillController.finish(null);
                            break;
                        }
                    case 96768678:
                        if (!mode.equals("erase")) {
                            BackfillController.emit(BackfillController.logEvent("info", "Reading the sensor clock"));
                            BackfillController.startStepTimeout("counter", 20000L);
                            BackfillController.writeParams(bluetoothGatt2, new byte[]{});
                            break;
                        } else {
                            BackfillController.emit(BackfillController.logEvent("info", "Erasing the sensor's stored log \u2026"));
                            BackfillController.startStepTimeout("erase", 20000L);
                            // Erase uses its own 4-byte params payload, distinct from the
                            // clock-read payload in the default branch.
                            BackfillController.writeParams(bluetoothGatt2, new byte[]{-22, 1, 66, 0});
                            break;
                        }
                    default:
                        BackfillController.emit(BackfillController.logEvent("info", "Reading the sensor clock"));
                        BackfillController.startStepTimeout("counter", 20000L);
                        BackfillController.writeParams(bluetoothGatt2, new byte[]{-22, 0, 62, 0});
                        break;
                }
            } else if (Intrinsics.areEqual(uuid, BackfillController.CHAR_HISTORY)) {
                // No write is made here; the sensor streams on its own and only a 30 000 ms
                // history timeout is armed.
                BackfillController.emit(BackfillController.logEvent("info", "History notifications enabled \u2014 sensor is streaming\u2026"));
                BackfillController.startStepTimeout("history", 30000L);
            }
        }
        // A successful subscription on any other characteristic falls through with no next step.
        return Unit.INSTANCE;
    }
}
