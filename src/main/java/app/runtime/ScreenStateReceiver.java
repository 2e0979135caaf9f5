package app.runtime;

import thermotrack.scan.BleScanLog;

import messaging.ChannelInvoker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import com.pravera.flutter_foreground_task.service.ForegroundService;
import com.soltafen.BleScanService;

import io.flutter.plugins.urllauncher.WebViewActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * One class serves three owners. mode picks the branch, and target must be the type that branch
 * casts to.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    public final ContextWrapper target;

    // Selects the owner: 0 foreground service, 1 BLE scan service, otherwise web view activity.
    public final int mode;

	public ScreenStateReceiver(ContextWrapper target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, final Intent intent) {
        switch (this.mode) {
            case 0:
                // In mode 0, null intents are dropped.
                if (intent == null) {
                    return;
                }
                try {
                    ForegroundService service = (ForegroundService) this.target;
                    String targetPackage = intent.getPackage();
                    String packageName = service.getPackageName();
                    // Only intents addressed explicitly to this package pass. An intent with no
                    // package set yields null here, so it is rejected and logged.
                    if (Intrinsics.areEqual(targetPackage, packageName)) {
                        String action = intent.getAction();
                        if (action != null) {
                            String intentData = intent.getStringExtra("intentData");
                            // The action is forwarded only while a task exists and is not
                            // destroyed, otherwise it is silently ignored. The action is the
                            // method name, the "intentData" extra is the argument, and no reply is
                            // awaited.
                            TaskController task = ForegroundService.e0;
                            if (task != null) {
                                boolean destroyed = task.destroyed;
                                if (!destroyed) {
                                    ((ChannelInvoker) task.channel).call(
                                            action,
                                            intentData,
                                            null
                                    );
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }

                    Log.d("ForegroundService", "This intent has not sent from the current package. (" + targetPackage + " != " + packageName + ")");
                    return;
                } catch (Exception e) {
                    Log.e("ForegroundService", e.getMessage(), e);
                    return;
                }
            case 1:
                // Either argument being null throws here, before any state changes.
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case Intent.ACTION_SCREEN_ON -> {
                            BleScanService.screenInteractive = true;
                            ((BleScanService) this.target).updateBatteryStatus();
                            long silenceMs = BleScanLog.freshSilenceMillis(System.currentTimeMillis());
                            long silenceSec = silenceMs / 1000;
                            // Scans restart only after at least 60 s of silence while no transport
                            // is connected. For example, 75,000 ms gives 75 s and a restart, while
                            // 59,999 ms gives 59 s and none. restartAttempts is reset first, so
                            // counting starts from zero.
                            if (silenceSec >= 60 && !BleScanService.backfillActive) {
                                BleScanService.restartAttempts = 0;
                                BleScanLog.logLine("SCREEN ON — fresh_silence:" + silenceSec + "s, " + BleScanLog.batteryStatus() + " — restarting scans while registration is reliable");
                                ((BleScanService) this.target).scheduleRestart("screen-on-recovery");
                            } else {
                                BleScanLog.logLine("SCREEN ON — fresh_silence:" + silenceSec + "s, " + BleScanLog.batteryStatus() + " — scans healthy");
                            }
                        }
                        case Intent.ACTION_SCREEN_OFF -> {
                            BleScanService.screenInteractive = false;
                            ((BleScanService) this.target).updateBatteryStatus();
                            BleScanLog.logLine("SCREEN OFF  " + BleScanLog.batteryStatus());
                        }
                        case Intent.ACTION_POWER_CONNECTED -> {
                            ((BleScanService) this.target).updateBatteryStatus();
                            BleScanLog.logLine("POWER CONNECTED  " + BleScanLog.batteryStatus() + "  fresh_silence:" + BleScanLog.freshSilenceMillis(System.currentTimeMillis()) / 1000 + "s");
                        }
                        case Intent.ACTION_POWER_DISCONNECTED -> {
                            ((BleScanService) this.target).updateBatteryStatus();
                            BleScanLog.logLine("POWER DISCONNECTED  " + BleScanLog.batteryStatus() + "  fresh_silence:" + BleScanLog.freshSilenceMillis(System.currentTimeMillis()) / 1000 + "s");
                        }
                    }
                }
                return;
            default:
                // Closes the web view only on the "close action" broadcast; any other action is
                // ignored.
                String receivedAction = intent.getAction();
                if (("close action".equals(receivedAction))) {
                    ((WebViewActivity) this.target).finish();
                    return;
                }
                return;
        }
    }
}
