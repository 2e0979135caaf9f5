/*
 * Receives Android's BluetoothGattCallback events for the backfill connection and turns each into
 * an action object passed to BackfillController.postGattAction together with the gatt and a text
 * label. No callback does session work inline: notifications become CharacteristicNotifyAction,
 * write and discovery results become GattResultAction, connection and MTU changes become
 * GattCallbackTask, and descriptor writes become DescriptorWriteAction. Only the connection-state
 * callback also logs straight away through BleScanLog.
 */
package app.ble;

import thermotrack.scan.BleScanLog;
import text.TextFormatter;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;


import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class GattCallback extends BluetoothGattCallback {
    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Intrinsics.checkNotNullParameter(bluetoothGatt, "");
        Intrinsics.checkNotNullParameter(bluetoothGattCharacteristic, "");
        // This overload reads the value from the characteristic; a null value ends the callback
        // without posting anything.
        byte[] value = bluetoothGattCharacteristic.getValue();
        if (value == null) {
            return;
        }
        UUID uuid = bluetoothGattCharacteristic.getUuid();
        // Kind 1 marks this overload; CharacteristicNotifyAction handles it the same as kind 0.
        BackfillController.postGattAction(bluetoothGatt, "onCharacteristicChanged", new CharacteristicNotifyAction(bluetoothGatt, uuid, value, 1));
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        Intrinsics.checkNotNullParameter(bluetoothGatt, "");
        Intrinsics.checkNotNullParameter(bluetoothGattCharacteristic, "");
        // GattResultAction kind 0 treats the characteristic as the write target.
        BackfillController.postGattAction(bluetoothGatt, "onCharacteristicWrite", new GattResultAction(status, 0, bluetoothGattCharacteristic));
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        String name;
        Intrinsics.checkNotNullParameter(bluetoothGatt, "");
        // Values 0 to 3 match BluetoothProfile's DISCONNECTED, CONNECTING, CONNECTED and
        // DISCONNECTING; any other value goes through TextFormatter.formatNumber with the STATE_
        // argument.
        if (newState != 0) {
            if (newState != 1) {
                if (newState != 2) {
                    if (newState != 3) {
                        name = TextFormatter.formatNumber(newState, "STATE_");
                    } else {
                        name = "DISCONNECTING";
                    }
                } else {
                    name = "CONNECTED";
                }
            } else {
                name = "CONNECTING";
            }
        } else {
            name = "DISCONNECTED";
        }
        // Logged before posting, with the raw status beside the state name.
        BleScanLog.emitSystemEvent("[BACKFILL] onConnectionStateChange " + name + " status=" + status);
        // GattCallbackTask kind 0 receives the new state and status.
        BackfillController.postGattAction(bluetoothGatt, TextFormatter.concat("connection state ", name), new GattCallbackTask(newState, status, 0, bluetoothGatt));
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
        Intrinsics.checkNotNullParameter(bluetoothGatt, "");
        Intrinsics.checkNotNullParameter(bluetoothGattDescriptor, "descriptor");
        BackfillController.postGattAction(bluetoothGatt, "onDescriptorWrite", new DescriptorWriteAction(bluetoothGatt, bluetoothGattDescriptor, status));
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
        Intrinsics.checkNotNullParameter(bluetoothGatt, "");
        // The MTU change is posted with an empty label as GattCallbackTask kind 1.
        BackfillController.postGattAction(bluetoothGatt, "", new GattCallbackTask(mtu, status, 1, bluetoothGatt));
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        Intrinsics.checkNotNullParameter(bluetoothGatt, "");
        // GattResultAction kind 1 receives the gatt itself, which it casts back for the service
        // lookup.
        BackfillController.postGattAction(bluetoothGatt, "onServicesDiscovered", new GattResultAction(status, 1, bluetoothGatt));
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        Intrinsics.checkNotNullParameter(gatt, "");
        Intrinsics.checkNotNullParameter(characteristic, "");
        Intrinsics.checkNotNullParameter(value, "value");
        UUID uuid = characteristic.getUuid();
        BackfillController.postGattAction(gatt, "onCharacteristicChanged", new CharacteristicNotifyAction(gatt, uuid, value, 0));
    }
}
