package com.soltafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import app.ble.MaintenanceTask;
import app.ble.ScanTask;
import host.AndroidHost;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import standin.Sensor;
import thermotrack.scan.BleScanLog;

@RunWith(RobolectricTestRunner.class)
public class BleScanServiceTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    static final List<Object> OK = Arrays.asList((Object) null);
    AndroidHost host;

    /** The service's static state outlives Robolectric's reset between tests. */
    public static void reset() {
        BleScanService.uploadQueue.clear();
        for (Map<?, ?> m : List.of(BleScanService.lastPacketNanos, BleScanService.readingTimes, BleScanService.readingStates,
                BleScanService.queuedMinutes, BleScanService.queuedMotionStates, BleScanService.historyMinutes,
                BleScanService.historyBuffers, BleScanService.displayNames)) m.clear();
        BleScanService.nativeLogs.clear();
        BleScanService.sessionEvents.clear();
        BleScanService.pendingEvents.clear();
        BleScanService.Companion.setAuthToken(null);
        BleScanService.Companion.setHeartbeatStreak(0);
        BleScanService.Companion.setAuthMissingLogged(false);
        BleScanService.lastSensorPacketTime = BleScanService.lastAdvertisingPacketTime = 0;
        BleScanService.lastScanStartTime = BleScanService.lastWatchdogCheckTime = 0;
        BleScanService.uploadBackpressure = BleScanService.backfillActive = BleScanService.debugEnabled = false;
        BleScanService.sessionState = null;
        BleScanService.duplicatePacketCount = BleScanService.watchdogMisses = BleScanService.restartAttempts = 0;
    }

    @Before public void setUp() throws Exception {
        reset();
        host = new AndroidHost(null);
    }

    @After public void tearDown() {
        if (host.service != null) host.service.destroy();
        host.api.stop();
    }

    BleScanService start() {
        assertEquals(OK, host.call("startScan", Map.of()));
        return host.service.get();
    }

    void advertise(double temp, boolean moving) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        new Sensor(host.app, MAC).advertise(Sensor.frame(temp, 61.0, moving, 2950));
        host.idle();
    }

    /** Drains the app's log through getNativeLogs and keeps the lines holding `part`. */
    List<String> logs(String part) {
        List<String> out = new ArrayList<>();
        for (Object line : (List<?>) ((List<?>) host.call("getNativeLogs", null)).get(0)) {
            if (line.toString().contains(part)) out.add(line.toString());
        }
        return out;
    }

    static String closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    static boolean restarted(BleScanService svc, long stalled) {
        BluetoothLeScanner scanner = svc.bleScanner;
        return BleScanService.lastScanStartTime != stalled && scanner != null && shadowOf(scanner).getActiveScans().size() == 2;
    }

    Notification posted() {
        return shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(889);
    }

    @Test public void startScanRunsTheForegroundServiceAndBothScans() {
        host.app.getSharedPreferences("thermotrack_prefs", 0).edit()
                .putString("jwt_token", "stored").putBoolean("show_locked_status", true).commit();
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50).putExtra("status", 2));
        BleScanService svc = start();
        Notification n = shadowOf(svc).getLastForegroundNotification();
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        assertEquals("BLE Scanner running…", n.extras.getString(Notification.EXTRA_TEXT));
        PowerManager.WakeLock lock = svc.getWakeLock();
        assertTrue(lock.isHeld());
        assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).contains(svc.getScreenReceiver()));
        assertEquals(90, BleScanService.batteryPercent);
        assertEquals(1, BleScanService.powerConnected);
        assertEquals("stored", BleScanService.Companion.getAuthToken());
        assertTrue(BleScanService.Companion.getShowLockedStatus());
        var scans = shadowOf(svc.bleScanner).getActiveScans();
        assertEquals(2, scans.size());
        assertEquals(svc.scanPendingIntent, scans.get(0).pendingIntent());
        assertSame(svc.scanCallback, scans.get(1).scanCallback());
    }

    @Test public void stopScanStopsBothScansAndTheService() {
        BleScanService svc = start();
        BluetoothLeScanner scanner = svc.bleScanner;
        assertEquals(OK, host.call("stopScan", Map.of()));
        assertNull(host.service);
        assertTrue(shadowOf(scanner).getActiveScans().isEmpty());
        assertFalse(svc.getWakeLock().isHeld());
        assertTrue(svc.getUploadExecutor().isShutdown());
    }

    @Test public void advertisementsFromBothScansGiveOneRecordHistoryStatusAndDebugEvents() throws Exception {
        start();
        host.call("setDeviceDescriptions", Map.of("descriptions", Map.of(MAC.toLowerCase(), "Fridge")));
        BleScanService.debugEnabled = true;
        advertise(4.5, true);
        // The callback scan's packet counts as one; the PendingIntent batch repeats it: counted, then dropped as stale.
        assertEquals(1, BleScanService.callbackPacketCount);
        assertEquals(1, BleScanService.piPacketCount);
        assertEquals(1, BleScanService.duplicatePacketCount);
        assertEquals(1, BleScanService.uploadQueue.size());
        JSONObject rec = new JSONObject(BleScanService.uploadQueue.peek());
        assertEquals(MAC, rec.get("sensor_mac"));
        assertEquals(4.5, rec.getDouble("temperature"), 0);
        assertEquals(61.0, rec.getDouble("humidity"), 0);
        assertEquals(1, rec.getInt("motion"));
        assertEquals(2.95, rec.getDouble("sensor_voltage"), 0);
        assertEquals(-60, rec.getInt("dbm"));
        List<?> history = (List<?>) ((List<?>) host.call("getDeviceHistory", null)).get(0);
        assertEquals(1, history.size());
        Map<?, ?> sample = (Map<?, ?>) history.get(0);
        assertEquals(List.of(MAC, 4.5, 61.0), List.of(sample.get("mac"), sample.get("temp"), sample.get("hum")));
        assertEquals("Fridge\n4.5°C  ·  61.0%", BleScanService.notificationText);
        List<?> events = (List<?>) ((List<?>) host.call("getPendingEvents", null)).get(0);
        assertTrue(events.stream().anyMatch(e -> "ble".equals(((Map<?, ?>) e).get("type")) && MAC.equals(((Map<?, ?>) e).get("mac"))));
    }

    @Test public void uploadFlushSendsRecordsAndDropsWhatTheApiRefuses() throws Exception {
        start();
        advertise(21.0, false);
        BleScanService.uploadQueue.add("not json");
        new MaintenanceTask(0).run();
        assertEquals(1, host.api.accepted.size());
        assertEquals("/rpc/thermodata", host.api.accepted.get(0)[0]);
        assertEquals(MAC, new JSONObject(host.api.accepted.get(0)[2]).get("sensor_mac"));
        assertEquals(List.of(0), host.call("getNativeQueueSize", null));
        assertEquals(1, logs("discard (HTTP 400)").size());
    }

    @Test public void failedUploadsAreRequeuedTheRestDeferredAndBackpressureClearsBelow1000() throws Exception {
        System.setProperty("sensorhub.api", closedPort());
        for (int i = 0; i < 5; i++) BleScanService.uploadQueue.add("{\"n\":" + i + "}");
        BleScanService.uploadBackpressure = true;
        new MaintenanceTask(0).run();
        assertEquals(List.of("{\"n\":0}", "{\"n\":1}", "{\"n\":2}", "{\"n\":3}", "{\"n\":4}"), new ArrayList<>(BleScanService.uploadQueue));
        assertEquals(1, logs("failed:3  deferred:2 (network down)  queue:5").size());
        assertFalse(BleScanService.uploadBackpressure);
        for (int i = 5; i < 1000; i++) BleScanService.uploadQueue.add("{}");
        BleScanService.uploadBackpressure = true;
        new MaintenanceTask(0).run();
        assertTrue(BleScanService.uploadBackpressure);
    }

    @Test public void heartbeatPostsTheScannerStatusWithTheStoredToken() throws Exception {
        BleScanService svc = start();
        Settings.Secure.putString(host.app.getContentResolver(), "android_id", "phone-1");
        host.call("setAuthToken", Map.of("token", "jwt1"));
        assertEquals("jwt1", host.app.getSharedPreferences("thermotrack_prefs", 0).getString("jwt_token", null));
        advertise(21.0, false);
        new ScanTask(svc, 1).run();
        String[] post = host.api.accepted.get(0);
        assertEquals("/rpc/thermo_gateway", post[0]);
        assertEquals("Bearer jwt1", post[1]);
        JSONObject body = new JSONObject(post[2]);
        assertEquals("ACTIVE", body.get("ble_status"));
        assertEquals("phone-1", body.get("unique_id"));
        assertEquals(BleScanLog.isoTimestamp(new java.util.Date(BleScanService.lastSensorPacketTime)), body.get("last_sensor_packet"));
    }

    @Test public void heartbeatLogsItsStreakAndIsSkippedWithoutAToken() throws Exception {
        BleScanService svc = start();
        svc.sendHeartbeat();
        svc.sendHeartbeat();
        assertEquals(1, logs("HEARTBEAT skipped — no auth token").size());
        assertTrue(host.api.accepted.isEmpty());
        BleScanService.Companion.setAuthToken("t");
        svc.sendHeartbeat();
        svc.sendHeartbeat();
        assertEquals(1, logs("HEARTBEAT OK (200)").size());
        String api = System.getProperty("sensorhub.api");
        System.setProperty("sensorhub.api", closedPort());
        svc.sendHeartbeat();
        System.setProperty("sensorhub.api", api);
        svc.sendHeartbeat();
        assertEquals(2, logs("HEARTBEAT").size());
        assertEquals(1, BleScanService.Companion.getHeartbeatStreak());
        assertEquals(3, host.api.accepted.size());
    }

    @Test public void notificationShowsTheStatusOnTheLockScreenOnlyWithTokenOptInAndAFreshPacket() throws Exception {
        start();
        advertise(4.5, false);
        host.call("setShowLockedStatus", Map.of("enabled", true));
        assertEquals(Notification.VISIBILITY_SECRET, posted().visibility);
        host.call("setAuthToken", Map.of("token", "t"));
        assertEquals(Notification.VISIBILITY_PUBLIC, posted().visibility);
        assertEquals(MAC + "\n4.5°C  ·  61.0%", posted().extras.getString(Notification.EXTRA_TEXT));
        advertise(5.0, false);
        new MaintenanceTask(3).run();
        assertEquals(MAC + "\n5.0°C  ·  61.0%", posted().extras.getString(Notification.EXTRA_TEXT));
        host.call("setShowLockedStatus", Map.of("enabled", false));
        assertEquals(Notification.VISIBILITY_SECRET, posted().visibility);
        host.call("setShowLockedStatus", Map.of("enabled", true));
        BleScanService.lastSensorPacketTime = System.currentTimeMillis() - 61_000;
        new MaintenanceTask(3).run();
        assertEquals(Notification.VISIBILITY_SECRET, posted().visibility);
        assertEquals("BLE Scanner running…", posted().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test public void upkeepFollowsTheScreenWakesSuppressedScansAndRestartsSilentOnes() throws Exception {
        BleScanService svc = start();
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.idle();
        assertFalse(BleScanService.screenInteractive);
        BleScanService.lastScanStartTime = System.currentTimeMillis() - 90_000;
        new MaintenanceTask(5).run();
        assertEquals("sensorhub:WakeScreen", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // While a backfill owns the radio the refresh is skipped and the watchdog stays silent.
        BleScanService.backfillActive = true;
        new MaintenanceTask(4).run();
        BleScanService.lastWatchdogCheckTime = System.currentTimeMillis() - 60_000;
        new MaintenanceTask(2).run();
        assertEquals(0, BleScanService.watchdogMisses);
        assertEquals(1, logs("scheduleRestart[scan-refresh] — skipped").size());
        BleScanService.backfillActive = false;
        BleScanService.lastWatchdogCheckTime = System.currentTimeMillis() - 60_000;
        new MaintenanceTask(2).run();
        assertEquals(1, BleScanService.watchdogMisses);
        // The restart runs on the upload thread: stop, 3 s, start both scans again.
        long stalled = BleScanService.lastScanStartTime;
        for (int i = 0; i < 60 && !restarted(svc, stalled); i++) Thread.sleep(100);
        assertTrue(restarted(svc, stalled));
    }

    @Test public void screenOnRestartsScansOnlyAfterSixtySecondsWithoutFreshData() throws Exception {
        start();
        BleScanService.restartAttempts = 4;
        BleScanService.lastSensorPacketTime = System.currentTimeMillis() - 59_000;
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.idle();
        assertEquals(1, logs("scans healthy").size());
        BleScanService.lastSensorPacketTime = System.currentTimeMillis() - 60_000;
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.idle();
        assertEquals(1, logs("restarting scans").size());
        assertEquals(0, BleScanService.restartAttempts);
    }

    @Test public void queriesDrainWhatTheServiceKeepsForTheUi() {
        start();
        BleScanLog.dispatchEvent(Map.of("kind", "done"));
        assertEquals(List.of(List.of(Map.of("kind", "done"))), host.call("getSessionEvents", null));
        assertEquals(List.of(List.of()), host.call("getSessionEvents", null));
        List<?> events = (List<?>) ((List<?>) host.call("getPendingEvents", null)).get(0);
        assertTrue(events.contains(Map.of("type", "started")));
        assertEquals(List.of(List.of()), host.call("getPendingEvents", null));
        assertEquals(1, logs("ScanCallback registered").size());
        assertEquals(List.of(), logs(""));
        assertEquals(List.of(TimeZone.getDefault().getID()), host.call("getTimeZoneId", null));
    }

    @Test public void settingsReachRecordsAndPrefsAndOtherMethodsAreNotImplemented() throws Exception {
        start();
        host.call("setTzIndex", Map.of("tz_index", 7));
        host.call("updateGps", Map.of("lat", 47.5, "lon", 19.25, "accuracy", 4.6, "speed", 10.0, "odometer", 12.9));
        advertise(21.0, false);
        JSONObject rec = new JSONObject(BleScanService.uploadQueue.peek());
        assertEquals("7 47.5 19.25 5 36 12", rec.get("tz_index") + " " + rec.get("lat") + " " + rec.get("lon") + " "
                + rec.get("accuracy") + " " + rec.get("speed") + " " + rec.get("odometer"));
        assertEquals(OK, host.call("setBootPrefs", Map.of("admin_only", true, "first_startup_done", true)));
        assertTrue(host.app.getSharedPreferences("thermotrack_prefs", 0).getBoolean("first_startup_done", false));
        assertEquals(OK, host.call("requestBatteryOptimization", Map.of()));
        Intent ask = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.getAction());
        assertEquals("package:com.soltafen", ask.getDataString());
        assertNull(host.call("noSuchMethod", null));
    }
}
