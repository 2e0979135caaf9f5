/*
 * Wraps one characteristic notification (gatt, characteristic UUID, value bytes) as a Function0
 * that GattCallback passes to BackfillController.postGattAction; invoking it hands the three
 * values to BackfillController.handleCharacteristicChanged and returns Unit.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CharacteristicNotifyAction implements Function0 {
    /**
     * Both kinds take the same path: GattCallback passes 0 from the callback that supplies the
     * value directly and 1 from the variant that reads getValue.
     */
    public final int kind;
    public final BluetoothGatt gatt;
    public final UUID uuid;
    public final byte[] data;

    public CharacteristicNotifyAction(BluetoothGatt bluetoothGatt, UUID uuid, byte[] data, int kind) {
        this.kind = kind;
        this.gatt = bluetoothGatt;
        this.uuid = uuid;
        this.data = data;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        BluetoothGatt bluetoothGatt = this.gatt;
        switch (kind) {
            case 0:
                // Throws NullPointerException on a null UUID before anything reaches the
                // controller.
                Intrinsics.checkNotNull(uuid);
                BackfillController.handleCharacteristicChanged(bluetoothGatt, uuid, data);
                return unit;
            default:
                Intrinsics.checkNotNull(uuid);
                BackfillController.handleCharacteristicChanged(bluetoothGatt, uuid, data);
                return unit;
        }
    }
}
