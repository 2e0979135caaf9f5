// Stand-in for a BLE temperature/humidity sensor (a device), driven through Robolectric's Bluetooth shadows: it advertises 0xEA01 service-data frames to both of the app's scans, and serves the AA00 GATT service (params, password, history) to the connections the app opens.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class Sensor {
    public final Context context;
    public final String mac;

    /** What the sensor keeps: its connection password, its stored log ({clock seconds, °C, %RH} each), its config
     * payloads by key ("65") or key:slot ("52:0"), and its clock (seconds, counted on from when it was set). */
    public String password = "";
    public final List<double[]> records = new ArrayList<>();
    public final Map<String, byte[]> config = new HashMap<>();
    public long clock;
    private long clockSetAt = System.currentTimeMillis();

    public Sensor(Context context, String mac) {
        this.context = context;
        this.mac = mac;
    }

    /** From now on answers every GATT connection the app opens to this address. */
    public Sensor serve() {
        shadowOf(context.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(mac))
                .setGattConnectionInterceptor(Link::new);
        return this;
    }

    static UUID uuid(int id) {
        return new UUID(((long) id << 32) | 0x1000L, 0x800000805f9b34fbL);
    }

    /** One connection: it stands between the link and the app's callback, and answers as the sensor. */
    final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        int mtu = 23;
        boolean unlocked = password.isEmpty();

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            BluetoothGattService service = new BluetoothGattService(uuid(0xAA00), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int id : new int[] {0xAA01, 0xAA04, 0xAA09}) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | (id == 0xAA09 ? 0 : BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE), BluetoothGattCharacteristic.PERMISSION_WRITE);
                c.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(c);
                shadow.allowCharacteristicNotification(c);
            }
            shadow.addDiscoverableService(service);
            shadow.notifyConnection(mac);
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            this.mtu = mtu;
            app.onMtuChanged(g, mtu, status);
        }

        @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            // Subscribing to AA09 starts the history stream.
            if (unlocked && d.getCharacteristic().getUuid().equals(uuid(0xAA09))
                    && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                stream(d.getCharacteristic());
            }
        }

        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            answer(c, c.getValue());
        }

        /** A frame [0xEA, 0 read | 1 write, key, length, payload…] gets the reply [0xEB, op, key, length, payload…]
         * on the same characteristic; a write's payload is 0xAA (done) or 0x00 (refused). Locked, AA01 stays silent. */
        void answer(BluetoothGattCharacteristic c, byte[] f) {
            if (f == null || f.length < 4 || f[0] != (byte) 0xEA) {
                return;
            }
            int key = f[2] & 0xff;
            byte[] in = Arrays.copyOfRange(f, 4, Math.min(f.length, 4 + (f[3] & 0xff)));
            String name = key >= 49 && key <= 52 && in.length > 0 ? key + ":" + (in[0] & 0xff) : String.valueOf(key);
            byte[] out = {(byte) 0xAA};
            if (c.getUuid().equals(uuid(0xAA04))) {
                if (key == 81) {
                    unlocked = new String(in, StandardCharsets.UTF_8).equals(password);
                } else if (key == 82 && unlocked) {
                    password = new String(in, StandardCharsets.UTF_8);
                }
                out[0] = (byte) (unlocked ? 0xAA : 0);
            } else if (!unlocked) {
                return;
            } else if (f[1] == 0) {
                out = key == 62 ? u32(clock + (System.currentTimeMillis() - clockSetAt) / 1000)
                        : key == 67 ? u32(records.size()) : config.getOrDefault(name, new byte[0]);
            } else if (key == 62) {
                clock = ByteBuffer.wrap(in).getInt() & 0xffffffffL;
                clockSetAt = System.currentTimeMillis();
            } else if (key == 66) {
                records.clear();
            } else {
                config.put(name, in);
            }
            byte[] reply = ByteBuffer.allocate(4 + out.length).put((byte) 0xEB).put(f[1]).put(f[2]).put((byte) out.length).put(out).array();
            app.onCharacteristicChanged(gatt, c, reply);
        }

        /** The stored log in packages [0xEB, 0, 0x80, packages (2), package (2), byte length, records…] of as many
         * 8-byte records (clock seconds, °C×10, %RH×10) as the MTU holds. */
        void stream(BluetoothGattCharacteristic c) {
            int per = Math.min(31, (mtu - 3 - 8) / 8);
            int packages = (records.size() + per - 1) / per;
            for (int p = 0; p < packages; p++) {
                List<double[]> part = records.subList(p * per, Math.min(records.size(), p * per + per));
                ByteBuffer b = ByteBuffer.allocate(8 + 8 * part.size()).put((byte) 0xEB).put((byte) 0).put((byte) 0x80)
                        .putShort((short) packages).putShort((short) p).put((byte) (8 * part.size()));
                for (double[] r : part) {
                    b.putInt((int) (long) r[0]).putShort((short) Math.round(r[1] * 10)).putShort((short) Math.round(r[2] * 10));
                }
                app.onCharacteristicChanged(gatt, c, b.array());
            }
        }
    }

    static byte[] u32(long value) {
        return ByteBuffer.allocate(4).putInt((int) value).array();
    }

    /** A frame as the app decodes it: 0x80, flags, axes at 6-11, temperature at 12, humidity at 14, millivolts at 16. */
    public static byte[] frame(double temperature, double humidity, Boolean moving, int millivolts) {
        byte[] f = new byte[18];
        f[0] = (byte) 0x80;
        f[1] = (byte) (8 | 16 | (moving == null ? 0 : moving ? 4 | 2 : 4));
        put16(f, 12, (int) Math.round(temperature * 10));
        put16(f, 14, (int) Math.round(humidity * 10));
        put16(f, 16, millivolts);
        return f;
    }

    static void put16(byte[] f, int at, int value) {
        f[at] = (byte) (value >> 8);
        f[at + 1] = (byte) value;
    }

    /** Sends one advertisement carrying the frame to every running scan: the callbacks at once, the PendingIntent scans as a batch. */
    public ScanResult advertise(byte[] frame) throws Exception {
        byte[] record = new byte[frame.length + 7];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (frame.length + 3);
        record[4] = 0x16;
        record[5] = 0x01;
        record[6] = (byte) 0xEA;
        System.arraycopy(frame, 0, record, 7, frame.length);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), 0x1b, 1, 0, 0xff, 127, -60, 0,
                ScanRecord.parseFromBytes(record), SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadow = shadowOf(scanner);
        for (ScanCallback callback : new ArrayList<>(shadow.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
            if (scan.pendingIntent() != null) {
                ArrayList<ScanResult> batch = new ArrayList<>();
                batch.add(result);
                Intent fillIn = new Intent()
                        .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, batch)
                        .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                scan.pendingIntent().send(context, 0, fillIn);
            }
        }
        return result;
    }

}
