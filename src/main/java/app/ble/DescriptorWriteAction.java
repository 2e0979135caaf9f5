package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

public final class DescriptorWriteAction implements y3.a_2 {
    public final BluetoothGattDescriptor descriptor;
    public final int status;
    public final BluetoothGatt gatt;

    public DescriptorWriteAction(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
        this.descriptor = bluetoothGattDescriptor;
        this.status = status;
        this.gatt = bluetoothGatt;
    }

    @Override // y3.a_2
    public final Object invoke() {
        UUID service_uuid = BackfillController.serviceUuid;
        String shortName = BackfillController.shortUuid(this.descriptor.getCharacteristic().getUuid());
        int status = this.status;
        if (status != 0) {
            BackfillController.emit(BackfillController.logEvent("error", "Subscribe to " + shortName + " FAILED \u00b7 status " + BackfillController.errorName(status)));
            BackfillController.finish("Could not enable notifications on ".concat(shortName));
        } else {
            BackfillController.emit(BackfillController.logEvent("info", "Subscribed to ".concat(shortName)));
            UUID uuid = this.descriptor.getCharacteristic().getUuid();
            UUID special_op_notify = BackfillController.passwordCharUuid;
            if (z3.h.a(uuid, special_op_notify)) {
                BluetoothGatt bluetoothGatt = this.gatt;
                String password = BackfillController.currentPassword();
                byte[] bytes = password.getBytes(I3.a_2.b);
                z3.h.d(bytes, "getBytes(...)");
                // Password frame: 4-byte header followed by the password bytes
                byte[] frame = new byte[bytes.length + 4];
                frame[0] = -22;
                frame[1] = 1;
                frame[2] = 81;
                frame[3] = (byte) bytes.length;
                l3.g_2.f(0, 0, 12, bytes, frame);
                BackfillController.emit(BackfillController.logEvent("info", "Sending password (" + bytes.length + " bytes) to AA04"));
                BackfillController.startStepTimeout("password", 20000L);
                z3.h.d(special_op_notify, "access$getCHAR_PASSWORD$p(...)");
                BackfillController.writeCharacteristic(bluetoothGatt, special_op_notify, frame);
            } else if (z3.h.a(uuid, BackfillController.paramsCharUuid)) {
                BackfillController.emit(l3.s_2.d(new k3.d_2("type", ""), new k3.d_2("kind", "password"), new k3.d_2("", Boolean.TRUE), new k3.d_2("password", BackfillController.currentPassword())));
                BluetoothGatt bluetoothGatt2 = this.gatt;
                String mode = BackfillController.mode;
                switch (mode.hashCode()) {
                    case -1354792126:
                        if (!mode.equals("config")) {
                            BackfillController.emit(BackfillController.logEvent("info", "Reading the sensor clock"));
                            BackfillController.startStepTimeout("counter", 20000L);
                            BackfillController.writeParams(bluetoothGatt2, new byte[]{});
                            break;
                        } else {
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
                            BackfillController.writeParams(bluetoothGatt2, new byte[]{});
                            break;
                        }
                    default:
                        BackfillController.emit(BackfillController.logEvent("info", "Reading the sensor clock"));
                        BackfillController.startStepTimeout("counter", 20000L);
                        BackfillController.writeParams(bluetoothGatt2, new byte[]{});
                        break;
                }
            } else if (z3.h.a(uuid, BackfillController.historyCharUuid)) {
                BackfillController.emit(BackfillController.logEvent("info", "History notifications enabled \u2014 sensor is streaming\u2026"));
                BackfillController.startStepTimeout("history", 30000L);
            }
        }
        return k3.k_2.a;
    }
}
