package com.soltafen;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import thermotrack.scan.BleScanLog;

import java.util.List;

/** Receives the batched results of the PendingIntent scan. */
public final class BleScanReceiver extends BroadcastReceiver {
    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        List<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        if (results == null) return;
        for (ScanResult result : results) {
            BleScanService.piPacketCount++;
            BleScanLog.onScanResult(result, "PI");
        }
    }
}
