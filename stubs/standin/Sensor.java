// Stand-in for a BLE temperature/humidity sensor (a device), driven through Robolectric's Bluetooth shadows: it advertises 0xEA01 service-data frames to both of the app's scans.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.ArrayList;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class Sensor {
    public final Context context;
    public final String mac;

    public Sensor(Context context, String mac) {
        this.context = context;
        this.mac = mac;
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
