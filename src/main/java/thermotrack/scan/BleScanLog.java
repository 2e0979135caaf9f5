package thermotrack.scan;

import android.bluetooth.le.ScanResult;
import android.os.PowerManager;
import android.util.Log;

import app.ble.EventDispatchTask;
import app.ble.TaskRunnable;

import com.soltafen.BleScanService;

import java.lang.ref.WeakReference;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The scan service's log, its events toward the UI and its health checks. The log lines go to
 * logcat and to BleScanService.nativeLogs, which getNativeLogs drains.
 */
public class BleScanLog {
    private static final String TAG = "BleScanLog";
    // Same cap as BackfillController's panel buffer.
    private static final int MAX_LOG_LINES = 800;
    private static final DateTimeFormatter ISO_UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    // The periodic status line is written at most once a minute (the pass runs every 5 s).
    private static final long STATUS_LOG_INTERVAL_MS = 60_000L;
    private static long lastStatusLogAt;

    public static void log(String msg) {
        Log.i(TAG, msg);
        append(msg);
    }

    public static void logLine(String msg) {
        log(msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
        append("WARN " + msg);
    }

    private static void append(String msg) {
        Collection<String> logs = BleScanService.nativeLogs;
        synchronized (logs) {
            if (logs.size() >= MAX_LOG_LINES) {
                Iterator<String> oldest = logs.iterator();
                oldest.next();
                oldest.remove();
            }
            logs.add(isoTimestamp(new Date()) + " " + msg);
        }
    }

    /** Logs a service-lifecycle or error line and sends it to the UI as a "system" event. */
    public static void emitSystemEvent(String msg) {
        log(msg);
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("type", "system");
        event.put("message", msg);
        emitScanEvent(event);
    }

    /** Sends a scan event to the UI on the main thread; kept in pendingEvents while no sink listens. */
    public static void emitScanEvent(Map<String, Object> event) {
        BleScanService.mainHandler.post(() -> {
            if (!toSink(event)) BleScanService.pendingEvents.add(event);
        });
    }

    /** Sends a session event (already on the UI thread); kept in sessionEvents while no sink listens. */
    public static void dispatchEvent(Map<String, Object> event) {
        if (toSink(event)) return;
        synchronized (BleScanService.sessionEvents) {
            BleScanService.sessionEvents.add(event);
            BleScanService.sessionEventsPending = true;
        }
    }

    private static boolean toSink(Map<String, Object> event) {
        if (BleScanService.sessionState == null) return false;
        // Sends through the sink, and drops the sink when sending fails.
        new EventDispatchTask(0, event).run();
        return true;
    }

    public static String isoTimestamp(Date date) {
        return ISO_UTC.format(date.toInstant());
    }

    /** Time since the last fresh reading; before the first one, since the scan started (0 if none). */
    public static long freshSilenceMillis(long now) {
        long since = BleScanService.lastSensorPacketTime;
        if (since <= 0L) since = BleScanService.lastScanStartTime;
        return since <= 0L ? 0L : Math.max(0L, now - since);
    }

    /** Switches the screen on for a few seconds through a wake lock that wakes the device. */
    @SuppressWarnings("deprecation")
    public static void wakeScreen(String reason) {
        BleScanService svc = service();
        if (svc == null) return;
        PowerManager pm = svc.getSystemService(PowerManager.class);
        PowerManager.WakeLock lock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "sensorhub:WakeScreen");
        lock.acquire(5_000L);
        logLine("screen woken (" + reason + ")");
    }

    public static String batteryStatus() {
        return "battery: " + BleScanService.batteryPercent + "%  power: " + BleScanService.powerConnected;
    }

    public static void refreshScan() {
        BleScanService svc = service();
        if (svc != null) svc.scheduleRestart("scan-refresh");
    }

    /** Refreshes the notification (status text, lock-screen detail) and logs the callback rate once a minute. */
    public static void logPeriodicStatus() {
        BleScanService svc = service();
        if (svc != null) svc.updateNotification();
        long now = System.currentTimeMillis();
        if (now - lastStatusLogAt < STATUS_LOG_INTERVAL_MS) return;
        long windowSec = lastStatusLogAt == 0L ? 0L : (now - lastStatusLogAt) / 1000;
        lastStatusLogAt = now;
        int packets = BleScanService.callbackPacketsWindow;
        BleScanService.callbackPacketsWindow = 0;
        log("STATUS — callback_pkts:" + packets + " in " + windowSec + "s  queue:" + BleScanService.uploadQueue.size()
                + "  fresh_silence:" + freshSilenceMillis(now) / 1000 + "s  " + batteryStatus());
    }

    /** Every 60 s: no accepted packet since the last tick counts a miss and asks for a scan restart. */
    public static void runWatchdogTick() {
        long now = System.currentTimeMillis();
        long lastCheck = BleScanService.lastWatchdogCheckTime;
        BleScanService.lastWatchdogCheckTime = now;
        // A backfill session owns the radio; silence then is expected.
        if (BleScanService.backfillActive || lastCheck == 0L) return;
        // A packet, or a scan (re)start, since the last tick: nothing to judge yet.
        if (BleScanService.lastAdvertisingPacketTime >= lastCheck || BleScanService.lastScanStartTime >= lastCheck) return;
        BleScanService svc = service();
        if (svc == null) return;
        BleScanService.watchdogMisses++;
        BleScanService.restartAttempts++;
        logLine("WATCHDOG — no accepted packet for " + (now - lastCheck) / 1000 + "s (miss "
                + BleScanService.watchdogMisses + ", restart " + BleScanService.restartAttempts + ")");
        svc.scheduleRestart("watchdog");
    }

    /** Runs the advertisement pipeline (TaskRunnable kind 1) on the calling thread, the main thread of both scans. */
    public static void onScanResult(ScanResult result, String decoder) {
        new TaskRunnable(1, result, decoder).run();
    }

    private static BleScanService service() {
        WeakReference<BleScanService> ref = BleScanService.getServiceInstance();
        return ref == null ? null : ref.get();
    }
}
