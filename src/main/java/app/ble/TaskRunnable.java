/*
 * Runs one of many small tasks, chosen by the integer kind, on whatever thread executes this
 * Runnable; target and arg are cast to the types that kind expects, so a mismatched pair fails
 * with ClassCastException only when run() is called. Kind 1 is the largest path: it reads a BLE
 * advertisement, drops repeats, decodes sensor service data, and then writes the upload queue, the
 * per-minute history, the notification text and the debug log, all held in static state of
 * BleScanService. Other kinds set up GL camera surfaces, answer barcode-scanner and WebView
 * channel calls, release cameras and surfaces, or forward to monitoring helpers.
 */
package app.ble;

import support.ApiRegistrar;
import support.CameraRegistry;
import support.ManagedSurface;
import support.ReleasableCamera;

import util.ByteReader;
import util.LogUtil;
import util.ScanLog;

import android.bluetooth.le.ScanResult;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.Size;
import android.view.Surface;

import androidx.lifecycle.B_2;
import androidx.lifecycle.C_2;
import androidx.lifecycle.D_2;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.soltafen.BleScanService;

import webview.ChannelApi;
import webview.InstanceRegistry;
import webview.JsChannel;

import io.sentry.Breadcrumb;
import io.sentry.ILogger;
import io.sentry.SpanContext;
import io.sentry.android.core.anr.AnrProfileManager;
import io.sentry.android.core.anr.AnrProfilingIntegration;
import io.sentry.android.core.internal.util.SentryFrameMetricsCollector;
import io.sentry.android.ndk.NdkScopeObserver;
import io.sentry.android.replay.capture.BufferCaptureStrategy;
import io.sentry.protocol.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import text.FontTarget;

import org.json.JSONObject;

import surface.InputSurfaceRequest;
import surface.SurfaceClosedEvent;
import surface.TransformInfo;
import surface.TransformNotifier;

import effects.FrameProcessor;
import effects.GlPipeline;
import effects.OutputSurface;
import effects.SurfaceReleaseCallback;

import dualeffects.DualFrameProcessor;
import dualeffects.DualGlPipeline;
import dualeffects.DualSurfaceReleaseCallback;

import gl.GlChecks;
import executors.GlExecutor;
import callbacks.OutputCloseHandler;

import dispatch.EventStore;
import dispatch.MessageChannel;
import app.dispatch.TaskRunner;
import dispatch.TransformCallback;

import observe.MediatedState;
import observe.RelayObserver;
import observe.ReplyAdapter;
import observe.StateRelay;

import collection.LinkedEntry;
import collection.LinkedEntryMap;

import function.ValueConsumer;

import channel.Codec;
import channel.EventStream;
import channel.Messenger;

import bridge.ErrorFactory;
import bridge.EventHandler;

import plugin.ReplySink;

import scannermodel.StartResult;

import scanner.AlreadyStartedException;
import scanner.BarcodeScanner;
import scanner.CameraOpenException;
import scanner.NoCameraException;

import scheduling.Scheduler;
import work.WorkItem;

import batch.ItemBatch;
import events.EventCache;

import signin.ActionRunner;
import signin.PendingAction;

import kotlin.text.StringsKt;

import kotlin.Pair;
import kotlin.Triple;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class TaskRunnable implements Runnable {
    public final int kind;

    public final Object target;

    public final Object arg;

    /**
     * Stores the three values unchanged; run() later casts target and arg by kind.
     */
    public TaskRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Stores the same fields with the parameter order swapped; when the third argument is a String
     * this overload is the more specific match, so callers passing a String target reach it.
     */
    public TaskRunnable(int kind, Object arg, String target) {
        this.kind = kind;
        this.arg = arg;
        this.target = target;
    }

    private final void configureSurface() {
        FrameProcessor processor = (FrameProcessor) target;
        InputSurfaceRequest surfaceRequest = (InputSurfaceRequest) arg;

        // The input count is raised before the GL checks, so it is already higher if either check
        // throws.
        processor.inputSurfaceCount += 1;

        GlPipeline gl = processor.renderer;

        // Both checks run before any SurfaceTexture is made, so a renderer that is not
        // initialized, or a call off the GL thread, creates no surface.
        GlChecks.checkInitialized(gl.initialized, true);
        GlChecks.checkGlThread(gl.glThread);

        int texId = gl.externalTextureId;
        // The texture wraps the renderer's external texture id, and its buffer size follows the
        // requested resolution, e.g. 1280×720 yields 1280×720 buffers.
        SurfaceTexture st = new SurfaceTexture(texId);
        st.setDefaultBufferSize(surfaceRequest.resolution.getWidth(), surfaceRequest.resolution.getHeight());
        Surface surface = new Surface(st);

        GlExecutor executor = processor.executor;
        TransformCallback cb = new TransformCallback(3, processor, surfaceRequest);
        TransformInfo info;
        // The listener and executor are set, and the current transform info is read, in one
        // critical section on the request's lock.
        synchronized (surfaceRequest.lock) {
            surfaceRequest.transformListener = cb;
            surfaceRequest.transformExecutor = executor;
            info = surfaceRequest.transformInfo;
        }
        // Deliver an already known transformation right away
        if (info != null) {
            executor.execute(new TransformNotifier(cb, info, 0));
        }
        // The release callback holds the texture and the surface for the processor to release when
        // the request is done with them.
        surfaceRequest.provideSurface(surface, processor.executor, new SurfaceReleaseCallback(processor, surfaceRequest, st, surface));

        // The frame listener is attached only after the surface is handed over, and it is called
        // on the processor's handler.
        st.setOnFrameAvailableListener(processor, processor.handler);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
String reason = (String) target;
BleScanService svc = (BleScanService) arg;
// The task name serves only as the log tag, e.g. reason "boot" gives "EXECUTOR[boot-restart]".
String taskName = reason.concat("-restart");
      try {
          // Every exception is caught and logged, so a failed restart never propagates to the
          // executor thread.
          svc.restartScanning();
      } catch (Exception e) {
          ScanLog.error("EXECUTOR[" + taskName + "] uncaught: " + e.getClass().getSimpleName() + ": " + e.getMessage());
      }
            }
            case 1 -> {
ScanResult result = (ScanResult) arg;
String decoder = (String) target;
String mac = result.getDevice().getAddress();
      // A device without an address is ignored before any counter changes.
      if (mac == null)
return;
// Only packets from the "CB" decoder raise the callback counters; every decoder still goes through
// the steps below.
if (decoder.equals("CB")) {
          BleScanService.callbackPacketCount++;
          BleScanService.callbackPacketsWindow++;
      }
      long sensorTsNs = result.getTimestampNanos();
Long lastTsNs = BleScanService.lastPacketNanos.get(mac);
// Skip packets that are not newer than the last one seen for this device
if (lastTsNs != null && sensorTsNs <= lastTsNs) {
          BleScanService.duplicatePacketCount++;
return;
}
BleScanService.lastPacketNanos.put(mac, sensorTsNs);
BleScanService.queuedPacketCount++;
      // Any accepted advertising packet resets the watchdog state
      BleScanService.lastAdvertisingPacketTime = System.currentTimeMillis();
      BleScanService.watchdogMisses = 0;
      long ts = result.getTimestampNanos();
      // A zero or negative timestamp is replaced by the current wall time; otherwise
      // elapsed-realtime nanos are converted to wall-clock ms.
      if (ts <= 0) {
          ts = System.currentTimeMillis();
      } else {
          // Convert elapsed real-time nanos → wall-clock ms
          long bootMs = System.currentTimeMillis() - SystemClock.elapsedRealtime();
          // Example: wall time 1,000,000 ms with elapsedRealtime 400,000 ms gives bootMs 600,000;
          // a packet at 399,000,000,000 ns becomes 399,000 ms, so 999,000 ms wall time.
          ts = bootMs + ts / 1_000_000L;
      }
      // Clamp: never trust the sensor timestamp if it's more than 30 s in the past or 5 s in the future
      long nowMs = System.currentTimeMillis();
      // Example: with now = 1,000,000, a value of 960,000 (40 s old) or 1,006,000 (6 s ahead)
      // becomes 1,000,000, while 999,000 is kept.
      if (ts < nowMs - 30_000 || ts > nowMs + 5_000) ts = nowMs;
      if (BleScanService.debugEnabled) {
          ScanLog.debugEvent(MapsKt.mapOf(
              new Pair("type", "any"),
              new Pair("n", 1)
          ));
      }
      SensorReading reading = null;
      var record = result.getScanRecord();
      if (record != null) {
          var serviceData = record.getServiceData();
          if (serviceData != null) {
              for (var e : serviceData.entrySet()) {
                  String uuid = e.getKey().toString().toLowerCase(Locale.ROOT);
                  // Only service-data entries whose lower-cased UUID contains "0000ea01" are
                  // decoded.
                  if (StringsKt.contains(uuid, "0000ea01", false)) {
                      byte[] raw = e.getValue();
                      // The first matching entry ends the loop either way: if it is empty, shorter
                      // than 4 bytes, or its first byte is not 0x80, reading stays null and the
                      // packet is dropped below.
                      if (raw.length == 0 || (raw[0] & 0xFF) != 0x80 || raw.length < 4)
break;
// Byte 1 holds the flags: bit 1 contact open, 2 moving, 4 accelerometer, 8 temperature, 16
// humidity; bytes 2–5 are not read.
int flags = raw[1] & 0xFF;
boolean contactOpen = (flags & 1) != 0;
boolean moving = (flags & 2) != 0;
boolean tempPresent = (flags & 8) != 0;
boolean humPresent = (flags & 16) != 0;
boolean accelPresent = (flags & 4) != 0;
                      String motionVal = null;
                      Integer xVal = null, yVal = null, zVal = null;
                      // Axis values need at least 12 bytes, signed 16-bit at offsets 6, 8 and 10;
                      // if accelerometer data is absent, motion stays null rather than
                      // "Stationary".
                      if (accelPresent && raw.length >= 12) {
                          motionVal = moving ? "Moving" : "Stationary";
                          xVal = ByteReader.readInt16(raw, 6);
                          yVal = ByteReader.readInt16(raw, 8);
                          zVal = ByteReader.readInt16(raw, 10);
                      }
                      String contact = contactOpen ? "Open" : "Closed";
// Temperature is signed and humidity unsigned, both in tenths, e.g. a raw 235 gives 23.5; each
// needs its flag and enough bytes, or it stays null.
Double tempVal = tempPresent && raw.length >= 14 ? Double.valueOf(ByteReader.readInt16(raw, 12) / 10.0) : null;
Double humVal = humPresent && raw.length >= 16 ? Double.valueOf(ByteReader.readUInt16(raw, 14) / 10.0) : null;
// Voltage is read whenever at least 18 bytes exist, with no flag; it is divided by 1000 when the
// record is built, e.g. 3012 becomes 3.012.
Integer voltVal = raw.length >= 18 ? Integer.valueOf(ByteReader.readUInt16(raw, 16)) : null;
                      reading = new SensorReading(contact, tempVal, humVal, motionVal, voltVal, xVal, yVal, zVal);
break;
                  }
              }
          }
      }
      if (reading == null)
return;
      // ── Dedup ──────────────────────────────────────────────────────────
      String stateKey = reading.temperature + "|" + reading.humidity + "|" + reading.motion;
      Long lastSeen = BleScanService.readingTimes.get(mac);
      // Example: a reading kept at ts 10,000 with key "23.5|41.0|Moving" makes an identical one at
      // 15,999 return here, while one at 16,000 goes on.
      if (lastSeen != null && ts - lastSeen < 6_000 &&
          stateKey.equals(BleScanService.readingStates.get(mac))) return;
      BleScanService.readingTimes.put(mac, ts);
      BleScanService.readingStates.put(mac, stateKey);
      BleScanService.lastSensorPacketTime = ts;
      // ── Enqueue one record per minute (or on motion change) ──────────
      long minute = ts / 60_000L;
      // A motion change counts only once a motion state has been stored for this device; the first
      // reading is queued through the null lastMinute check instead.
      boolean movChanged = BleScanService.queuedMotionStates.containsKey(mac) &&
          !java.util.Objects.equals(BleScanService.queuedMotionStates.get(mac), reading.motion);
      Long lastMinute = BleScanService.queuedMinutes.get(mac);
      if (lastMinute == null || lastMinute != minute || movChanged) {
          BleScanService.queuedMinutes.put(mac, minute);
          BleScanService.queuedMotionStates.put(mac, reading.motion);
          int dbm = result.getRssi();
          // Evict oldest if at cap so the queue always holds the latest data
          if (BleScanService.uploadQueue.size() >= 2000) {
              BleScanService.uploadQueue.poll();
              if (!BleScanService.uploadBackpressure) {
                  BleScanService.uploadBackpressure = true;
                  ScanLog.warn("UPLOAD QUEUE full (2000) — dropping oldest records until it drains");
              }
          }
          try {
              JSONObject rec = new JSONObject();
              rec.put("sensor_mac", mac);
              rec.put("event_timestamp", ScanLog.formatTimestamp(new Date(ts)));
              // Missing values go out as 0, and motion as 1 only for "Moving", so a missing value
              // and a real zero look the same in the record.
              rec.put("temperature", reading.temperature != null ? reading.temperature : 0.0);
              rec.put("humidity", reading.humidity != null ? reading.humidity : 0.0);
              rec.put("motion", java.util.Objects.equals(reading.motion, "Moving") ? 1 : 0);
              rec.put("lat", BleScanService.latitude);
              rec.put("lon", BleScanService.longitude);
              rec.put("accuracy", Math.round(BleScanService.accuracy));
              rec.put("ssid_list", "");
              rec.put("battery_level", BleScanService.batteryPercent);
              rec.put("power_connected", BleScanService.powerConnected);
              rec.put("xmg", reading.xMg != null ? reading.xMg : 0);
              rec.put("ymg", reading.yMg != null ? reading.yMg : 0);
              rec.put("zmg", reading.zMg != null ? reading.zMg : 0);
              rec.put("sensor_voltage", (reading.voltage != null ? reading.voltage : 0) / 1000.0);
              rec.put("dbm", dbm);
              // Speed is multiplied by 3.6 and rounded, e.g. 10 m/s becomes 36.
              rec.put("speed", Math.round(BleScanService.speed * 3.6));  // m/s → km/h
              rec.put("tz_index", BleScanService.tzIndex);
              rec.put("odometer", BleScanService.odometer);
              rec.put("backfill", false);
              BleScanService.uploadQueue.offer(rec.toString());
          } catch (Exception ex) {
              // A record that fails to build is logged and not queued; the minute and motion state
              // were already stored above.
              ScanLog.error("enqueueRecord error: " + ex.getMessage());
          }
      }
      // ── Per-minute history buffer (last 120 samples) ──────────────────
      Double sTemp = reading.temperature, sHum = reading.humidity;
      // History is kept only for readings with a temperature, one sample per minute bucket, under
      // the upper-cased address, while the maps above use the address as returned.
      if (sTemp != null) {
          String sparkMac = mac.toUpperCase(Locale.ROOT);
          Long sparkLast = BleScanService.historyMinutes.get(sparkMac);
          if (sparkLast == null || sparkLast != minute) {
              BleScanService.historyMinutes.put(sparkMac, minute);
              ArrayDeque buf = BleScanService.historyBuffers.get(sparkMac);
              if (buf == null) {
                  ArrayDeque fresh = new ArrayDeque();
                  // putIfAbsent keeps whichever buffer got into the map first, so two threads
                  // creating a buffer at once end up adding to the same one.
                  buf = BleScanService.historyBuffers.putIfAbsent(sparkMac, fresh);
                  if (buf == null) buf = fresh;
              }
              // The deque is guarded by its own monitor; after each add the oldest samples are
              // removed until at most 120 remain.
              synchronized (buf) {
                  buf.addLast(new Triple(
                      ts,
                      sTemp,
                      sHum != null ? sHum : 0.0
                  ));
                  while (buf.size() > 120) buf.removeFirst();
              }
          }
      }
      // Resolve device name for the debug record
      String scanDevName;
      try {
          // getName can throw SecurityException when the Bluetooth connect permission is missing;
          // the debug record then uses an empty name.
          String n = result.getDevice().getName();
          scanDevName = n != null ? n : "";
      } catch (SecurityException _se) { scanDevName = ""; }
      // Bump per-device cycle counter
      int _cycleNum = 0;
      // The counter map is locked so the read and the increment happen as one step; a device's
      // first packet stores 1.
      synchronized (BleScanService.cycleCounts) {
          Integer count = BleScanService.cycleCounts.get(mac);
          _cycleNum = count != null ? count : 0;
          BleScanService.cycleCounts.put(mac, _cycleNum + 1);
      }
      // Per-device status update: [display name]\nXX°C  ·  YY%
      String statusTemp = sTemp != null ? String.format("%.1f°C", sTemp) : "—";
      String statusHum  = sHum  != null ? String.format("%.1f%%", sHum)  : "—";
      String sdName = BleScanService.displayNames.get(mac.toUpperCase(Locale.ROOT));
      // A missing or blank display name falls back to the address, e.g. "Sensor A\n23.5°C  ·
      // 41.0%".
      if (sdName == null || StringsKt.isBlank(sdName)) sdName = mac;
      BleScanService.notificationText = sdName + "\n" + statusTemp + "  ·  " + statusHum;
      // ── Debug log ───────────────────────────────────────────────────
      {
          // Every service-data entry is logged, not only the decoded one, with each byte as an
          // unsigned value from 0 to 255, kept in map order.
          Map<String, Object> serviceDataMap = new LinkedHashMap<>();
          var sr = result.getScanRecord();
          if (sr != null) {
              var sd = sr.getServiceData();
              if (sd != null) {
                  for (var e : sd.entrySet()) {
                      String uuid = e.getKey().toString();
                      List<Integer> bytesArr = new ArrayList<>();
                      for (byte b : e.getValue()) bytesArr.add(b & 0xFF);
                      serviceDataMap.put(uuid, bytesArr);
                  }
              }
          }
          Map<String, Object> debugData = MapsKt.mapOf(
              new Pair("type",    "ble"),
              new Pair("mac",     mac),
              new Pair("nm",      scanDevName),
              new Pair("rssi",    result.getRssi()),
              new Pair("ts",      ts),
              new Pair("sd",      serviceDataMap)
          );
          ScanLog.debugEvent(debugData);
      }
            }
            case 2 -> ((ReleasableCamera) target).getInfo().getStateData().j((D_2) arg);
            case 3 -> ((LifecycleOwner) target).getLifecycle().addObserver((LifecycleObserver) arg);
            // Only removing the last releasing camera completes the completer with null and clears
            // the completer and the future.
            case 4 -> { CameraRegistry registry = (CameraRegistry) target; ReleasableCamera camera = (ReleasableCamera) arg; synchronized (registry.lock) { registry.releasingCameras.remove(camera); if (registry.releasingCameras.isEmpty()) { registry.releaseCompleter.getClass(); registry.releaseCompleter.set(null); registry.releaseCompleter = null; registry.releaseFuture = null; } } }
            // get() blocks until the surface's termination finishes; on success the total count is
            // decremented and logged, and on failure the closed flag and use count are read under
            // the surface's lock for the exception message.
            case 5 -> { String stackTraceString = (String) target; ManagedSurface managedSurface = (ManagedSurface) arg; managedSurface.getClass(); try { managedSurface.terminationFuture.get(); managedSurface.logCounts(ManagedSurface.totalCount.decrementAndGet(), "Surface terminated", ManagedSurface.usedCount.get()); } catch (Exception error) { LogUtil.error("DeferrableSurface", "Unexpected surface termination for " + managedSurface + "\nStack Trace:\n" + stackTraceString); synchronized (managedSurface.lock) { throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", managedSurface, managedSurface.closed, managedSurface.useCount), error); } } }
            // An unknown source is appended at the tail of the mediator's linked entries, becoming
            // both head and tail when the list is empty. A known source keeps its stored wrapper
            // and throws if that wrapper's b differs from this run's callback. The new wrapper is
            // passed to the source only when the mediator's activeCount is above zero.
            case 6 -> { MediatedState mediator = (MediatedState) target; Object existingValue = null; StateRelay wrapper = new StateRelay(0, mediator); RelayObserver callback = new RelayObserver(wrapper); mediator.getClass(); C_2 source = (C_2) arg; if (source == null) { throw new NullPointerException("source cannot be null"); } B_2 newSource = new B_2(source, callback); LinkedEntryMap sources = mediator.sources; LinkedEntry entry = sources.getEntry(source); if (entry != null) { existingValue = entry.value; } else { LinkedEntry added = new LinkedEntry(source, newSource); sources.size++; LinkedEntry tail = sources.tail; if (tail == null) { sources.head = added; sources.tail = added; } else { tail.next = added; added.previous = tail; sources.tail = added; } } B_2 existing = (B_2) existingValue; if (existing != null && existing.b != callback) { throw new IllegalArgumentException("This source was already added with the different observer"); } if (existing == null && mediator.activeCount > 0) { source.f(newSource); } }
            // The latch is counted down in finally, so a thread waiting on it is released even
            // when the task throws.
            case 7 -> { TaskRunner task = (TaskRunner) target; CountDownLatch latch = (CountDownLatch) arg; try { task.run(); } finally { latch.countDown(); } }
            // With no event sink attached the value is dropped without error.
            case 8 -> { EventStream eventSink = (EventStream) ((EventHandler) target).eventSink; if (eventSink != null) { eventSink.success(arg); } }
            // Here the message is the target and the handler is arg, the reverse of kind 8.
            case 9 -> { EventStream eventSink = (EventStream) ((EventHandler) arg).eventSink; if (eventSink != null) { eventSink.error("MOBILE_SCANNER_BARCODE_ERROR", (String) target); } }
            // The reply map nests width and height under "size", next to the texture id, torch
            // state and camera count.
            case 10 -> { ReplySink result = (ReplySink) target; StartResult startResult = (StartResult) arg; Map<String, Object> output = MapsKt.mapOf(new Pair("textureId", startResult.textureId), new Pair("size", MapsKt.mapOf(new Pair("width", startResult.width), new Pair("height", startResult.height))), new Pair("currentTorchState", startResult.torchState), new Pair("numberOfCameras", startResult.cameraCount)); result.success(output); }
            // Each exception type is mapped to a fixed code and message; any other type is sent as
            // the generic error.
            case 11 -> { Exception error = (Exception) target; ReplySink result = (ReplySink) arg; if (error instanceof AlreadyStartedException) { result.error("MOBILE_SCANNER_ALREADY_STARTED_ERROR", "The scanner was already started.", null); } else if (error instanceof CameraOpenException) { result.error("MOBILE_SCANNER_CAMERA_ERROR", "An error occurred when opening the camera.", null); } else if (error instanceof NoCameraException) { result.error("MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available.", null); } else { result.error("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null); } }
            // The pending result is answered at most once, then cleared even when it was already
            // null; kind 13 does the same for errors.
            case 12 -> { BarcodeScanner scanner = (BarcodeScanner) target; ReplySink result = (ReplySink) scanner.pendingResult; if (result != null) { result.success(MapsKt.mapOf(new Pair("name", "barcode"), new Pair("data", (List) arg))); } scanner.pendingResult = null; }
            case 13 -> { BarcodeScanner scanner = (BarcodeScanner) arg; ReplySink result = (ReplySink) scanner.pendingResult; if (result != null) { result.error("MOBILE_SCANNER_BARCODE_ERROR", (String) target, null); } scanner.pendingResult = null; }
            case 14 -> ((Scheduler) target).submit((WorkItem) arg);
            // The close handler gets code 1 here and 2 in kind 19; the session-to-surface pair is
            // recorded in outputSurfaces after the renderer registers the surface.
            case 15 -> { FrameProcessor processor = (FrameProcessor) target; GlExecutor executor = processor.executor; OutputSurface surfaceSession = (OutputSurface) arg; Surface outputSurface = surfaceSession.getSurface(executor, new OutputCloseHandler(1, processor, surfaceSession)); processor.renderer.registerOutputSurface(outputSurface); processor.outputSurfaces.put(surfaceSession, outputSurface); }
            case 16 -> configureSurface();
            case 17 -> { OutputSurface output = (OutputSurface) target; ((ValueConsumer) ((AtomicReference) arg).get()).accept(new SurfaceClosedEvent(output)); }
            // The texture id follows the request's primary flag, and only the secondary texture
            // gets a frame-available listener; the primary one is only stored.
            case 18 -> { DualFrameProcessor processor = (DualFrameProcessor) target; processor.inputSurfaceCount += 1; InputSurfaceRequest surfaceRequest = (InputSurfaceRequest) arg; DualGlPipeline gl = processor.renderer; GlChecks.checkInitialized(gl.initialized, true); GlChecks.checkGlThread(gl.glThread); boolean isPrimary = surfaceRequest.primary; int texId = isPrimary ? gl.primaryTextureId : gl.secondaryTextureId; SurfaceTexture st = new SurfaceTexture(texId); Size resolution = surfaceRequest.resolution; st.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight()); Surface surface = new Surface(st); DualSurfaceReleaseCallback releaseCallback = new DualSurfaceReleaseCallback(processor, st, surface); surfaceRequest.provideSurface(surface, processor.executor, releaseCallback); if (isPrimary) { processor.primaryTexture = st; } else { processor.secondaryTexture = st; st.setOnFrameAvailableListener(processor, processor.handler); } }
            case 19 -> { DualFrameProcessor processor = (DualFrameProcessor) target; GlExecutor executor = processor.executor; OutputSurface surfaceSession = (OutputSurface) arg; Surface outputSurface = surfaceSession.getSurface(executor, new OutputCloseHandler(2, processor, surfaceSession)); processor.renderer.registerOutputSurface(outputSurface); processor.outputSurfaces.put(surfaceSession, outputSurface); }
            case 20 -> { Set files = new HashSet<>(); ItemBatch batch = (ItemBatch) target; if (batch != null) { files.addAll(batch.items); } EventCache loggerEventsCache = (EventCache) arg; ((EventStore) loggerEventsCache.store).getClass(); }
            case 21 -> ((FontTarget) target).applyTypeface((Typeface) arg);
            case 22 -> { SignInHubActivity activity = (SignInHubActivity) target; PendingAction action = (PendingAction) arg; ActionRunner runner = new ActionRunner(action, activity); activity.x.a(runner); }
            // A message is sent only when the instance is in the instance manager, as a
            // two-element list of the instance and the message on the named postMessage channel.
            case 23 -> { ReplyCallback result = new ReplyCallback(6); JsChannel pigeon_instance = (JsChannel) arg; ChannelApi api = pigeon_instance.api; String pigeon_messageVar = (String) target; ApiRegistrar registrar = api.registrar; if (!((InstanceRegistry) registrar.instanceManager).contains(pigeon_instance)) { ErrorFactory.newError("missing-instance-error", "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.", ""); } else { Codec codec = registrar.codec(); Messenger messenger = (Messenger) registrar.messenger; (new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec, null)).send(CollectionsKt.listOf(pigeon_instance, pigeon_messageVar), new ReplyAdapter(11, result)); } }
            case 24 -> AnrProfilingIntegration.b((AnrProfilingIntegration) target, (AnrProfileManager) arg);
            case 25 -> SentryFrameMetricsCollector.a((SentryFrameMetricsCollector) target, (ILogger) arg);
            case 26 -> NdkScopeObserver.f((NdkScopeObserver) target, (SpanContext) arg);
            case 27 -> NdkScopeObserver.e((NdkScopeObserver) target, (Breadcrumb) arg);
            case 28 -> NdkScopeObserver.b((NdkScopeObserver) target, (User) arg);
            // Any kind other than 0–28, negative ones included, ends here, with target cast to
            // File and arg to the capture strategy.
            default -> { File oldFile = (File) target; BufferCaptureStrategy strategy = (BufferCaptureStrategy) arg; BufferCaptureStrategy.b(oldFile, strategy); }
        }
    }
}
