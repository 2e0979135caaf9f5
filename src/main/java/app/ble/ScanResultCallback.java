/*
 * Scan callback that forwards every delivered result, single or batched, to
 * BleScanLog.onScanResult tagged CB, and logs scan failures.
 */
package app.ble;

import thermotrack.scan.BleScanLog;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.soltafen.BleScanService;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ScanResultCallback extends ScanCallback {
    @Override // android.bluetooth.le.ScanCallback
    public final void onBatchScanResults(List<ScanResult> results) {
        Intrinsics.checkNotNullParameter(results, "results");
        // Batched results are handed on one at a time, in list order.
        for (ScanResult result : results) {
            BleScanLog.onScanResult(result, "CB");
        }
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanFailed(int errorCode) {
        String str = BleScanService.inForeground ? "" : "";
        // A failure is only logged; nothing here retries, and the message notes the PendingIntent
        // scan is still running.
        BleScanLog.logLine(str + " ScanCallback FAILED errorCode=" + errorCode + " — PendingIntent still active");
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanResult(int callbackType, ScanResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        BleScanLog.onScanResult(result, "CB");
    }
}
