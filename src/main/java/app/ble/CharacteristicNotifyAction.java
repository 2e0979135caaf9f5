package app.ble;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

public final class CharacteristicNotifyAction implements y3.a_2 {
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
        k3.k_2 unit = k3.k_2.a;
        int kind = this.kind;
        byte[] data = this.data;
        BluetoothGatt bluetoothGatt = this.gatt;
        UUID uuid = this.uuid;
        switch (kind) {
            case 0:
                UUID service_uuid = BackfillController.serviceUuid;
                z3.h.b(uuid);
                BackfillController.handleCharacteristicChanged(bluetoothGatt, uuid, data);
                return unit;
            default:
                UUID service_uuid2 = BackfillController.serviceUuid;
                z3.h.b(uuid);
                BackfillController.handleCharacteristicChanged(bluetoothGatt, uuid, data);
                return unit;
        }
    }
}
