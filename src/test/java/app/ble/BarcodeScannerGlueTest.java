package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import bridge.EventHandler;
import channel.EventStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plugin.MethodResultWrapper;
import scanner.BarcodeScanner;
import scanner.NoCameraException;
import scannermodel.StartResult;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerGlueTest {
    final List<Object> replies = new ArrayList<>();
    final MethodResultWrapper result = new MethodResultWrapper(replies::add);
    final BarcodeScanner scanner = new BarcodeScanner();

    // The plug-in hands its answers to the main thread.
    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startBarcodesAndAnalyzeReachDart() {
        EventHandler handler = new EventHandler();
        EventStream sink = new EventStream();
        handler.eventSink = sink;
        scanner.pendingResult = result;
        post(new TaskRunnable(10, result, new StartResult(3, 640, 480, 0, 2)));
        post(new TaskRunnable(8, handler, Map.of("name", "barcode")));
        post(new TaskRunnable(9, handler, "blurred"));
        post(new TaskRunnable(12, scanner, List.of("qr")));
        assertEquals(List.of(
                List.of(Map.of("textureId", 3L, "size", Map.of("width", 640.0, "height", 480.0), "currentTorchState", 0, "numberOfCameras", 2)),
                List.of(Map.of("name", "barcode", "data", List.of("qr")))), replies);
        assertEquals(List.of(Map.of("name", "barcode")), sink.events);
        assertEquals(List.of(List.of("MOBILE_SCANNER_BARCODE_ERROR", "blurred")), sink.errors);
    }

    @Test
    public void startErrorsMapToScannerCodes() {
        post(new TaskRunnable(11, new NoCameraException(), result));
        post(new TaskRunnable(11, new IllegalStateException(), result));
        assertEquals(List.of(Arrays.asList("MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available.", null),
                Arrays.asList("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null)), replies);
    }

    @Test
    public void analyzeAnswersOnceAndNoListenerDropsEvents() {
        scanner.pendingResult = result;
        post(new TaskRunnable(13, scanner, "no image"));
        post(new TaskRunnable(12, scanner, List.of("late")));
        post(new TaskRunnable(8, new EventHandler(), List.of()));
        assertEquals(List.of(Arrays.asList("MOBILE_SCANNER_BARCODE_ERROR", "no image", null)), replies);
        assertNull(scanner.pendingResult);
    }
}
