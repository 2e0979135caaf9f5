/*
 * Runnable that performs one BleScanService scanning job picked by kind, sharing the service's
 * scanner, callback and PendingIntent plus the static scanPaused and backfillActive flags. Kind 0
 * flushes batched results, kinds 1 and 2 send a heartbeat under different log tags, kind 3 resumes
 * the callback scan, kind 4 stops both scans so a connection can use the radio, and any other kind
 * restarts scanning after a session. Kind 4 sets scanPaused, which kinds 0 and 3 read: flushing is
 * skipped while paused, and resuming acts only when paused and no session is active.
 */
package app.ble;

import thermotrack.scan.ScanFilterBuilder;
import thermotrack.scan.BleScanLog;

import android.app.PendingIntent;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.soltafen.BleScanService;

import kotlin.jvm.internal.Intrinsics;

public final class ScanTask implements Runnable {
    public final int kind;
    public final BleScanService service;

    public ScanTask(BleScanService bleScanService, int kind) {
        this.kind = kind;
        this.service = bleScanService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                BleScanService bleScanService = this.service;
                BluetoothLeScanner bluetoothLeScanner;
                // This try covers only the guards; errors from the flush itself are swallowed by
                // the second try without logging.
                try {
                    bluetoothLeScanner = bleScanService.bleScanner;
                    if (bluetoothLeScanner == null) {
                        return;
                    }
                    if (BleScanService.scanPaused) {
                        return;
                    }
                } catch (Exception e) {
                    BleScanLog.emitSystemEvent("EXECUTOR[batch-flush] uncaught: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                    return;
                }
                try {
                    // Asks the scanner to deliver its queued batch results through the service's
                    // scanCallback now rather than at the next batch interval.
                    bluetoothLeScanner.flushPendingScanResults(bleScanService.scanCallback);
                } catch (Exception unused) {
                }
                return;
            case 1:
                BleScanService bleScanService2 = this.service;
                try {
                    // Kinds 1 and 2 run the same heartbeat and differ only in the tag used when it
                    // throws.
                    bleScanService2.sendHeartbeat();
                } catch (Exception e) {
                    BleScanLog.emitSystemEvent("EXECUTOR[native-heartbeat] uncaught: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                }
                return;
            case 2:
                BleScanService bleScanService3 = this.service;
                try {
                    bleScanService3.sendHeartbeat();
                } catch (Exception e) {
                    BleScanLog.emitSystemEvent("EXECUTOR[native-heartbeat-init] uncaught: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                }
                return;
            case 3:
                BleScanService bleScanService4 = this.service;
                // The session check comes first, so a resume during a session leaves scanPaused
                // true and the scan stopped.
                if (BleScanService.backfillActive) {
                    BleScanLog.logLine("[FG] ScanCallback resume deferred — a session owns the radio");
                    return;
                } else if (BleScanService.scanPaused) {
                    // Cleared before startScan and set back to true if startScan throws, so a
                    // later resume can try again.
                    BleScanService.scanPaused = false;
                    if (bleScanService4.bleScanner != null) {
                        // Low-latency mode with a filter keyed on the service-data UUID and no
                        // data pattern.
                        ScanSettings androidScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                        ScanFilter filter = new ScanFilter.Builder().setServiceData(BleScanService.serviceUuid, null).build();
                        try {
                            BluetoothLeScanner bluetoothLeScanner2 = bleScanService4.bleScanner;
                            Intrinsics.checkNotNull(bluetoothLeScanner2);
                            // ScanFilterBuilder.toList supplies the filter in the list form
                            // startScan takes.
                            bluetoothLeScanner2.startScan(ScanFilterBuilder.toList(filter), androidScanSettings, bleScanService4.scanCallback);
                        } catch (Exception unused) {
                            BleScanService.scanPaused = true;
                            return;
                        }
                        BleScanLog.emitSystemEvent("[FG] ScanCallback resumed");
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 4:
                BleScanService bleScanService5 = this.service;
                try {
                    BluetoothLeScanner bluetoothLeScanner3 = bleScanService5.bleScanner;
                    // The callback scan and the PendingIntent scan are stopped in separate try
                    // blocks so a failure on one still lets the other be stopped.
                    if (bluetoothLeScanner3 != null) {
                        bluetoothLeScanner3.stopScan(bleScanService5.scanCallback);
                    }
                } catch (Exception unused2) {
                }
                try {
                    PendingIntent pendingIntent = bleScanService5.scanPendingIntent;
                    if (pendingIntent != null) {
                        BluetoothLeScanner bluetoothLeScanner4 = bleScanService5.bleScanner;
                        if (bluetoothLeScanner4 != null) {
                            bluetoothLeScanner4.stopScan(pendingIntent);
                        }
                    }
                } catch (Exception unused3) {
                }
                // Set whether or not either stop succeeded, which halts batch flushes and makes a
                // later kind 3 resume possible.
                BleScanService.scanPaused = true;
                BleScanLog.logLine("[BACKFILL] both scans stopped — the radio is free for the connection");
                return;
            default:
                BleScanService bleScanService6 = this.service;
                // The log notes when the screen is off, since delivery may be held back then and
                // kind 5 of MaintenanceTask checks for that later.
                bleScanService6.restartScanning();
                BleScanLog.logLine("[BACKFILL] scanning restarted after the session" + (!BleScanService.screenInteractive ? " (screen off — watching for suppressed delivery)" : ""));
                return;
        }
    }
}
