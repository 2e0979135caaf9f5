package app.ble;

import static org.junit.Assert.*;

import android.bluetooth.le.ScanResult;
import com.soltafen.BleScanService;
import com.soltafen.BleScanServiceTest;
import java.time.Duration;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import standin.Sensor;
import thermotrack.scan.BleScanLog;

/** TaskRunnable kind 1, the advertisement pipeline, fed as the callback scan feeds it. */
@RunWith(RobolectricTestRunner.class)
public class ScanPipelineTest {
    static final String MAC = "AA:BB:CC:DD:EE:02";

    @Before public void setUp() throws Exception {
        BleScanServiceTest.reset();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // Keeps a test's packets inside one wall-clock minute.
        if (System.currentTimeMillis() % 60_000 > 58_000) Thread.sleep(2_500);
    }

    /** An advertisement of the sensor stand-in, stamped 1 ms after the previous one. */
    static ScanResult packet(String mac, byte[] frame) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        return new Sensor(RuntimeEnvironment.getApplication(), mac).advertise(frame);
    }

    static JSONObject last() throws Exception {
        return new JSONObject(BleScanService.uploadQueue.toArray()[BleScanService.uploadQueue.size() - 1].toString());
    }

    @Test public void replayedPacketsAreStaleAndAStateRepeatedWithin6sIsDropped() throws Exception {
        byte[] f = Sensor.frame(20.0, 50.0, false, 3000);
        ScanResult first = packet(MAC, f);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        ScanResult repeat = packet(MAC, f);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
        ScanResult later = packet(MAC, f);
        BleScanLog.onScanResult(first, "CB");
        long firstAt = BleScanService.lastSensorPacketTime;
        BleScanLog.onScanResult(first, "CB");
        assertEquals(1, BleScanService.duplicatePacketCount);
        BleScanService.watchdogMisses = 2;
        BleScanLog.onScanResult(repeat, "CB");
        assertEquals(0, BleScanService.watchdogMisses);
        assertEquals(firstAt, BleScanService.lastSensorPacketTime);
        BleScanLog.onScanResult(later, "CB");
        assertEquals(firstAt + 10_000, BleScanService.lastSensorPacketTime, 100);
    }

    @Test public void framesAreReadByTheirHeaderFlagsAndLength() throws Exception {
        byte[] f = Sensor.frame(-5.5, 50.0, true, 3000);
        BleScanLog.onScanResult(packet("00:00:00:00:00:01", Arrays.copyOf(f, 3)), "CB");
        byte[] header = f.clone();
        header[0] = (byte) 0x81;
        BleScanLog.onScanResult(packet("00:00:00:00:00:02", header), "CB");
        assertTrue(BleScanService.uploadQueue.isEmpty());
        // 14 bytes: temperature and axes, no humidity or voltage.
        BleScanLog.onScanResult(packet("00:00:00:00:00:03", Arrays.copyOf(f, 14)), "CB");
        JSONObject rec = last();
        assertEquals(-5.5, rec.getDouble("temperature"), 0);
        assertEquals(0.0, rec.getDouble("humidity"), 0);
        assertEquals(0.0, rec.getDouble("sensor_voltage"), 0);
        // Accelerometer flag in an 11-byte frame: no motion state; no temperature flag: no history.
        byte[] flags = f.clone();
        flags[1] = 4 | 2;
        BleScanLog.onScanResult(packet("00:00:00:00:00:04", Arrays.copyOf(flags, 11)), "CB");
        assertTrue(BleScanService.queuedMotionStates.containsKey("00:00:00:00:00:04"));
        assertNull(BleScanService.queuedMotionStates.get("00:00:00:00:00:04"));
        BleScanLog.onScanResult(packet("00:00:00:00:00:05", flags), "CB");
        assertEquals("Moving", BleScanService.queuedMotionStates.get("00:00:00:00:00:05"));
        assertEquals(0.0, last().getDouble("temperature"), 0);
        assertEquals(1, last().getInt("motion"));
        assertEquals(1, BleScanService.historyBuffers.size());
        assertEquals("00:00:00:00:00:05\n—  ·  —", BleScanService.notificationText);
    }

    @Test public void oneRecordAMinuteOrOnAMotionChangeAndTheNewest2000Kept() throws Exception {
        BleScanLog.onScanResult(packet(MAC, Sensor.frame(20.0, 50.0, false, 3000)), "CB");
        BleScanLog.onScanResult(packet(MAC, Sensor.frame(20.5, 50.0, false, 3000)), "CB");
        assertEquals(1, BleScanService.uploadQueue.size());
        BleScanLog.onScanResult(packet(MAC, Sensor.frame(20.5, 50.0, true, 3000)), "CB");
        assertEquals(2, BleScanService.uploadQueue.size());
        // As if the last record had been queued a minute ago.
        BleScanService.queuedMinutes.merge(MAC, -1L, Long::sum);
        BleScanService.historyMinutes.merge(MAC, -1L, Long::sum);
        for (int i = 2; i < 2000; i++) BleScanService.uploadQueue.add("old" + i);
        BleScanLog.onScanResult(packet(MAC, Sensor.frame(21.0, 50.0, true, 3000)), "CB");
        assertEquals(2000, BleScanService.uploadQueue.size());
        assertEquals(20.5, new JSONObject(BleScanService.uploadQueue.peek()).getDouble("temperature"), 0);
        assertEquals(21.0, last().getDouble("temperature"), 0);
        assertTrue(BleScanService.uploadBackpressure);
        assertEquals(2, BleScanService.historyBuffers.get(MAC).size());
    }
}
