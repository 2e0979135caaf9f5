package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import channel.EventStream;
import com.soltafen.BleScanService;

import host.AndroidHost;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.Sensor;

/** The GATT sessions (backfill, config, verify, erase) through the app's method channel against the sensor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackfillSessionTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    static final byte[] SLOT0 = {0, 3, -24, 0, 0, 0, 0, 0, 0, 112}; // slot 0, 1000 ms, T&H frame
    final EventStream sink = new EventStream();
    final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    AndroidHost host;
    Sensor sensor;

    @Before
    public void setUp() throws Exception {
        BleScanService.setServiceInstance(null); // a fresh process: no scan service from an earlier test
        host = new AndroidHost(sink);
        sensor = new Sensor(host.app, MAC).serve();
        sensor.password = "123456";
    }

    Object call(String method, Object... args) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            map.put((String) args[i], args[i + 1]);
        }
        return host.call(method, map);
    }

    static List<Map<?, ?>> kind(List<?> events, String kind) {
        return events.stream().map(e -> (Map<?, ?>) e).filter(e -> kind.equals(e.get("kind"))).collect(Collectors.toList());
    }

    List<Map<?, ?>> events(String kind) {
        return kind(sink.events, kind);
    }

    List<Object> logs(String level) {
        return events("log").stream().filter(e -> level.equals(e.get("level"))).map(e -> e.get("")).collect(Collectors.toList());
    }

    /** The one done event: its ok flag, mode, received and total. */
    List<Object> done() {
        List<Map<?, ?>> done = events("done");
        assertEquals(1, done.size());
        return List.of(done.get(0).get(""), done.get(0).get("mode"), done.get(0).get("received"), done.get(0).get("total"));
    }

    static Map<?, ?> firstRecord(Map<?, ?> batch) {
        return (Map<?, ?>) ((List<?>) batch.get("records")).get(0);
    }

    @Test
    public void backfillSuspendsScanningStreamsEveryPackageAndResumes() {
        call("startScan");
        var scanner = shadowOf(host.app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner());
        long now = System.currentTimeMillis() / 1000;
        sensor.clock = 100_000;
        for (int i = 0; i < 30; i++) {
            sensor.records.add(new double[] {i < 29 ? 90_000 + i : now, -1.5, 40.2});
        }
        ShadowLooper scanLooper = shadowOf(BleScanService.Companion.getScanHandler().getLooper());
        assertEquals(List.of(true), call("backfillStart", "mac", MAC, "passwords", List.of("123456")));
        scanLooper.idle();
        assertTrue(scanner.getScanCallbacks().isEmpty());
        looper.idleFor(Duration.ofSeconds(1));

        // At MTU 247 a package holds 29 records; the session ends with the last of the two.
        List<Map<?, ?>> batches = events("batch");
        assertEquals(2, batches.size());
        assertEquals(List.of(true, "backfill", 30, 30), done());
        // Timestamps before 2020 count from the sensor's boot, later ones are epoch seconds.
        Map<?, ?> first = firstRecord(batches.get(0));
        Map<?, ?> last = firstRecord(batches.get(1));
        assertEquals(90_000_000L + (Long) events("counter").get(0).get("boot_epoch_ms"), first.get("epoch_ms"));
        assertEquals(List.of(true, -1.5, 40.2), List.of(first.get("counter_based"), first.get("temp"), first.get("")));
        assertEquals(List.of(false, now * 1000), List.of(last.get("counter_based"), last.get("epoch_ms")));
        assertFalse(BleScanService.backfillActive);
        // The restart (stop, 3 s, start) runs on the scan handler's own thread, not the main one.
        scanLooper.idle();
        assertFalse(scanner.getScanCallbacks().isEmpty());

        List<?> drained = (List<?>) ((List<?>) call("backfillDrainLogs")).get(0);
        assertTrue(drained.stream().anyMatch(line -> line.toString().contains("Session ended")));
        assertEquals(List.of(List.of()), call("backfillDrainLogs"));
    }

    @Test
    public void eraseEmptiesTheLogSoTheNextBackfillEndsAtCountZero() {
        sensor.records.add(new double[] {1000, 20, 50});
        call("backfillErase", "mac", MAC, "passwords", List.of("123456"));
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(true, events("erased").get(0).get(""));
        assertEquals(List.of(true, "erase", 0, -1), done());
        assertTrue(sensor.records.isEmpty());

        sink.events.clear();
        call("backfillStart", "mac", MAC, "passwords", List.of("123456"));
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(0, events("count").get(0).get("total"));
        assertEquals(List.of(true, "backfill", 0, 0), done());
        assertTrue(events("batch").isEmpty());
    }

    @Test
    public void configReadAppliesTheSettingsSyncsTheClockAndChangesThePassword() {
        sensor.config.put("65", new byte[] {0, 0, 1, 44});
        sensor.config.put("108", new byte[] {0, 0, 0, 0});
        sensor.config.put("52:0", SLOT0);
        call("configRead", "mac", MAC, "passwords", List.of("123456"), "new_password", "654321");
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("sample_rate", "adv_interval", "battery_mode", "clock", "password"),
                events("changed").stream().map(e -> e.get("what")).collect(Collectors.toList()));
        List<Map<?, ?>> snapshots = events("config");
        assertEquals(300L, ((Map<?, ?>) snapshots.get(0).get("values")).get("th_sample_rate"));
        Map<?, ?> reread = (Map<?, ?>) snapshots.get(1).get("values");
        assertEquals(List.of(60L, 1L, 10000), List.of(reread.get("th_sample_rate"), reread.get("battery_mode"),
                ((Map<?, ?>) reread.get("slot0_adv_params")).get("adv_interval_ms")));
        assertEquals(List.of(true, "config", 0, -1), done());
        assertEquals("654321", sensor.password);
        assertArrayEquals(new byte[] {0, 0, 0, 60}, sensor.config.get("65"));
        assertEquals(System.currentTimeMillis() / 1000, sensor.clock, 2);

        // Without new_password, and with everything already set, only the clock is synced.
        sink.events.clear();
        call("configRead", "mac", MAC, "passwords", List.of("654321"));
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("clock"), events("changed").stream().map(e -> e.get("what")).collect(Collectors.toList()));
        assertEquals(List.of(true, "config", 0, -1), done());
        assertEquals("654321", sensor.password);
    }

    @Test
    public void verifyTriesTheNextPasswordAfterARefusalAndFailsWithNoneLeft() {
        host.activity.onCancel(); // nobody listens: events wait for getSessionEvents
        call("getSessionEvents");
        call("configVerify", "mac", MAC, "passwords", List.of("000000", "123456"));
        looper.idleFor(Duration.ofSeconds(5));
        List<?> polled = (List<?>) ((List<?>) call("getSessionEvents")).get(0);
        assertEquals(List.of(true), kind(polled, "password").stream().map(e -> e.get("")).collect(Collectors.toList()));
        assertEquals(true, kind(polled, "done").get(0).get(""));

        call("configVerify", "mac", MAC, "passwords", List.of("000000"));
        looper.idleFor(Duration.ofSeconds(5));
        polled = (List<?>) ((List<?>) call("getSessionEvents")).get(0);
        assertEquals(false, kind(polled, "password").get(0).get(""));
        assertEquals(false, kind(polled, "done").get(0).get(""));
        assertTrue(kind(polled, "log").stream().anyMatch(e -> "Wrong sensor password".equals(e.get(""))));
    }

    @Test
    public void aSilentRequiredStepEndsTheSessionASilentOptionalOneIsSkipped() {
        // Locked, the sensor stays silent: with no password the counter read times out.
        call("backfillStart", "mac", MAC, "passwords", List.of());
        looper.idleFor(Duration.ofSeconds(30));
        assertEquals(1, events("password_needed").size());
        assertEquals(false, events("done").get(0).get(""));
        assertTrue(logs("error").get(0).toString().startsWith("Timed out waiting for: counter"));

        // The stack refuses every write after the config reads: each change goes unanswered and the session carries on.
        sink.events.clear();
        sensor.config.put("52:0", SLOT0);
        call("configRead", "mac", MAC, "passwords", List.of("123456"));
        for (int i = 0; i < 500 && !BackfillController.lastStepName.equals("config-motion_trigger_count"); i++) {
            looper.runOneTask();
        }
        shadowOf(BackfillController.gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        looper.idleFor(Duration.ofMinutes(10));
        Map<?, ?> values = (Map<?, ?>) events("config").get(1).get("values");
        assertEquals(List.of(false, false, false, false),
                List.of(values.get("set-rate_ok"), values.get("set-adv_ok"), values.get("set-batt_ok"), values.get("clock_synced")));
        assertEquals(List.of(true, "config", 0, -1), done());
    }

    @Test
    public void aConnectionRetriedUntilTheSensorAnswersAndASecondStartIsRefused() {
        String mac = "AA:BB:CC:DD:EE:02";
        call("backfillStart", "mac", mac, "passwords", List.of());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(false), call("configVerify", "mac", MAC, "passwords", List.of("123456")));
        looper.idleFor(Duration.ofSeconds(15));
        new Sensor(host.app, mac).serve();
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals(2, BackfillController.connectAttempts);
        assertEquals(List.of(true, "backfill", 0, 0), done());
        assertEquals("A session is already running", logs("error").get(0));
    }

    @Test
    public void cancelEndsARunningSessionAndBadStartsAreRefused() {
        call("backfillStart", "mac", "AA:BB:CC:DD:EE:03", "passwords", List.of());
        looper.idleFor(Duration.ofSeconds(1));
        call("backfillCancel");
        assertEquals(List.of(false, "backfill", 0, -1), done());
        assertFalse(BackfillController.running);
        assertEquals(Collections.singletonList(null), call("backfillCancel"));
        assertTrue(((List<?>) ((List<?>) call("backfillDrainLogs")).get(0)).stream()
                .anyMatch(line -> line.toString().contains("Nothing was running")));

        assertEquals(List.of(false), call("backfillStart", "mac", "AA:BB:CC:DD:EE", "passwords", List.of()));
        BluetoothAdapter adapter = host.app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(false);
        assertEquals(List.of(false), call("backfillErase", "mac", MAC, "passwords", List.of()));
        assertEquals(List.of("Cancelled by user — closing the connection", "Invalid MAC AA:BB:CC:DD:EE", "Bluetooth is off"),
                logs("error"));
    }
}
