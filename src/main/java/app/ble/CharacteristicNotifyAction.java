package app.ble;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CharacteristicNotifyAction implements Function0 {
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

    @Override // y3.a_2
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int kind = this.kind;
        byte[] data = this.data;
        BluetoothGatt bluetoothGatt = this.gatt;
        UUID uuid = this.uuid;
        switch (kind) {
            case 0:
                UUID service_uuid = BackfillController.serviceUuid;
                Intrinsics.checkNotNull(uuid);
                BackfillController.handleCharacteristicChanged(bluetoothGatt, uuid, data);
                return unit;
            default:
                UUID service_uuid2 = BackfillController.serviceUuid;
                Intrinsics.checkNotNull(uuid);
                BackfillController.handleCharacteristicChanged(bluetoothGatt, uuid, data);
                return unit;
        }
    }
}
