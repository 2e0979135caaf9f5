package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.hardware.camera2.*;
import android.os.*;
import android.util.Size;
import android.view.Surface;
import androidx.lifecycle.*;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import app.ble.*;
import camera.*;
import concurrent.Completer;
import core.*;
import device.*;
import dualeffects.DualFrameProcessor;
import effects.*;
import gl.InputFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import preview.CameraPreview;
import processing.*;
import session.*;
import support.*;
import surface.*;

@RunWith(RobolectricTestRunner.class)
public class CameraPipelineTest {
    final Handler gl = new Handler(Looper.getMainLooper());
    final List<Object> seen = new ArrayList<>();

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    static InputSurfaceRequest request(boolean hdr) { return new InputSurfaceRequest(new Size(640, 480), new OutputConfig(hdr)); }
    static SurfaceOutputHandle output() { return new SurfaceOutputHandle(new Surface(new SurfaceTexture(9))); }
    static void run(Runnable... tasks) { for (Runnable t : tasks) t.run(); }

    // attachCompleter 2 -> DispatchTask 3, 4; TaskRunnable 16 -> onFrameInfo; 15; TaskRunner 9.
    @Test public void defaultProcessorInitsTakesSurfacesAndReleases() {
        var p = new FrameProcessor(gl); var init = new Completer(); var closed = new Completer();
        new CallbackAdapter(p, new OutputConfig(true)).attachCompleter(init);
        idle();
        InputSurfaceRequest in = request(true);
        in.transformInfo = new TransformInfo(true);
        new TaskRunnable(16, p, in).run();
        assertTrue(init.future.isDone() && p.inputSurfaceCount == 1 && in.surface != null);
        idle();
        assertEquals(InputFormat.YUV, p.renderer.inputFormat);
        new CallbackAdapter(3, p, request(false)).onFrameInfo(new TransformInfo(true));
        assertEquals(InputFormat.DEFAULT, p.renderer.inputFormat);
        SurfaceOutputHandle out = output();
        new PlatformCallbackHandler(0, out).attachCompleter(closed);
        new TaskRunnable(15, p, out).run();
        assertTrue(p.renderer.outputSurfaces.contains(out.surface));
        new TaskRunner(9, p).run();
        assertTrue(closed.future.isDone() && p.outputSurfaces.isEmpty());
    }

    // attachCompleter 4 -> DispatchTask 7, 6; TaskRunnable 18, 19, 17 (request close); TaskRunner 13.
    @Test public void dualProcessorInitsTakesSurfacesAndReleases() {
        var p = new DualFrameProcessor(gl); var init = new Completer();
        new CallbackAdapter(p, new OutputConfig(false)).attachCompleter(init);
        idle();
        InputSurfaceRequest primary = request(false);
        primary.primary = true;
        run(new TaskRunnable(18, p, primary), new TaskRunnable(18, p, request(false)));
        assertTrue(init.future.isDone() && p.primaryTexture != null && p.secondaryTexture != null);
        idle();
        SurfaceOutputHandle a = output(), b = output();
        run(new TaskRunnable(19, p, a), new TaskRunnable(19, p, b), new TaskRunnable(17, a, a.listener));
        assertTrue(a.closed && !p.outputSurfaces.containsKey(a) && !p.renderer.outputSurfaces.contains(a.surface));
        new TaskRunner(13, p).run();
        assertTrue(b.closed && p.outputSurfaces.isEmpty());
    }

    // Init runs on a live processor only (its failure fails the completer); released: fallback, pending.
    @Test public void initRunsOnlyOnALiveProcessor() throws Exception {
        for (int k : new int[] {2, 4}) {
            Object p = k == 2 ? new FrameProcessor(gl) : new DualFrameProcessor(gl);
            var init = new CallbackAdapter(k, p, new OutputConfig(false));
            var ok = new Completer(); var again = new Completer(); var late = new Completer();
            init.attachCompleter(ok);
            idle();
            init.attachCompleter(again);
            idle();
            new TaskRunner(k == 2 ? 9 : 13, p).run();
            init.attachCompleter(late);
            idle();
            assertNull(Futures.getDone(ok.future));
            assertThrows(ExecutionException.class, () -> Futures.getDone(again.future));
            assertFalse(late.future.isDone());
        }
    }

    @Test public void cameraDeviceRepositoryAndSurfaceKinds() {
        var cam = new CameraController();
        cam.state = CameraState.PENDING_OPEN;
        var holder = new widget.SessionHolder(cam);
        new TaskRunner(3, holder).run();
        assertFalse(cam.sessionOpen);
        run(new TaskRunner(2, new CameraOpener(cam)), new TaskRunner(3, holder));
        assertTrue(cam.sessionOpen);
        // PlatformCallbackHandler 2 keeps the deinit completer; TaskRunnable 4 sets it after the last camera
        var repo = new CameraRegistry(); var c1 = new ReleasableCamera(); var c2 = new ReleasableCamera();
        repo.releasingCameras.addAll(List.of(c1, c2));
        var deinit = new Completer();
        new PlatformCallbackHandler(2, repo).attachCompleter(deinit);
        new TaskRunnable(4, repo, c1).run();
        assertFalse(deinit.future.isDone());
        new TaskRunnable(4, repo, c2).run();
        assertTrue(deinit.future.isDone() && repo.releaseCompleter == null);
        var obs = new D_2() {};
        c1.info.stateData.f(obs);
        new TaskRunnable(2, c1, obs).run();
        assertTrue(c1.info.stateData.observers.isEmpty());
        // TaskRunner 11 closes a surface; TaskRunnable 5 awaits its end, rethrows a failed one
        var s = new support.ManagedSurface(); var bad = new support.ManagedSurface();
        run(new TaskRunner(11, s), new TaskRunnable(5, "trace", s));
        bad.terminationCompleter.b(new Exception("gone"));
        assertThrows(IllegalArgumentException.class, () -> new TaskRunnable(5, "trace", bad).run());
        var pending = new PendingValue();
        new PlatformCallbackHandler(7, pending).attachCompleter(deinit);
        var runtime = new CameraRuntime(Runnable::run); var cfg = new config.RuntimeConfig(); var started = new Completer();
        new CallbackAdapter(11, runtime, cfg).attachCompleter(started);
        AtomicReference<Object> slot = new AtomicReference<>();
        new CallbackAdapter(0, request(false), slot).attachCompleter(started);
        assertTrue(pending.completer == deinit && started.future.isDone() && runtime.config == cfg && slot.get() == started);
    }

    @Test public void captureSessionKinds() throws Exception {
        var session = new CaptureSession();
        assertSame(session.releaseResult, new CallbackAdapter(8, session, (CleanupAction) () -> seen.add("cleanup")).apply(null));
        assertTrue(session.closed);
        var s = new support.ManagedSurface();
        var surfaces = new CallbackAdapter(0, new SyncCaptureSession(), new ArrayList<>(List.of(s, s)));
        assertEquals(List.of(s), surfaces.apply(Arrays.asList(s)).get());
        ExecutionException closed = assertThrows(ExecutionException.class, () -> surfaces.apply(Arrays.asList(s, null)).get());
        assertSame(s, ((SurfaceClosedException) closed.getCause()).surface);
        assertThrows(ExecutionException.class, () -> Futures.getDone(surfaces.apply(List.of())));
        var wrapper = new CaptureCallbackWrapper(new CameraCaptureSession.CaptureCallback() {
            public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest r, TotalCaptureResult t) { seen.add("completed"); }
            public void onCaptureProgressed(CameraCaptureSession s, CaptureRequest r, android.hardware.camera2.CaptureResult t) { seen.add("progressed"); }
            public void onCaptureFailed(CameraCaptureSession s, CaptureRequest r, CaptureFailure f) { seen.add("failed"); }
        });
        for (int k = 8; k <= 10; k++) new webview.pigeon.CallbackRunnable(wrapper, null, null, null, k).run();
        Surface surface = output().surface;
        new DispatchTask(new t.f_2(new CameraCaptureSession.StateCallback() {
            public void onConfigured(CameraCaptureSession s) {}
            public void onConfigureFailed(CameraCaptureSession s) {}
            public void onSurfacePrepared(CameraCaptureSession s, Surface prepared) { seen.add(prepared); }
        }), null, surface, 16).run();
        new PlatformCallbackHandler(0, null).discardImage(() -> () -> seen.add("discarded"));
        new PlatformCallbackHandler(0, null).discardImage(() -> { throw new IllegalStateException(); });
        var future = SettableFuture.create();
        kotlin.jvm.functions.Function1<Object, Object> fn = v -> seen.add(v) ? future : null;
        assertSame(future, new PlatformCallbackHandler(0, fn).apply("frame"));
        assertEquals(List.of("cleanup", "completed", "progressed", "failed", surface, "discarded", "frame"), seen);
    }

    // ListenerAdapter 1 fans a result out to the use cases' callbacks; 2 keeps it unless closed.
    @Test public void captureResultsReachTheMetadataReaderUntilClosed() {
        var reader = new ResultMatcher(); var tracker = new UseCaseTracker(); var useCase = new UseCase();
        useCase.sessionSetup.config.callbacks.add(new ListenerAdapter(2, reader));
        useCase.sessionSetup.config.tag = "child";
        tracker.useCases.add(useCase);
        new ListenerAdapter(tracker).onEvent(1, () -> 42L);
        assertEquals("child", ((TaggedResult) reader.pendingResults.get(42L).result).tag);
        reader.closed = true;
        new ListenerAdapter(2, reader).onEvent(1, () -> 7L);
        assertTrue(reader.matchPasses == 1 && reader.pendingResults.size() == 1);
    }

    @Test public void previewSourcesAndSmallCameraKinds() {
        var preview = new CameraPreview();
        preview.textureEntry = () -> new SurfaceTexture(1);
        SurfaceRequest unanswered = request(false), answered = request(false);
        var provider = new CallbackAdapter(0, preview, (Executor) Runnable::run);
        provider.onSurfaceRequested(unanswered);
        preview.frameListener = "listener";
        provider.onSurfaceRequested(answered);
        assertTrue(unanswered.surface == null && answered.surface != null);
        var fwd = new listeners.ForwardingSource(); var queued = new QueuedSource();
        new CallbackAdapter(0, fwd, (SourceListener) seen::add).onAvailable(null);
        new CallbackAdapter(1, queued, (SourceListener) seen::add).onAvailable(null);
        preview.busy = true;
        var latch = new CountDownLatch(1); var c = new Completer(); var d = new Completer(); var timer = new ScheduledThreadPoolExecutor(1);
        ScheduledFuture<?> tick = timer.schedule(() -> {}, 1, TimeUnit.HOURS);
        SurfaceOutputHandle out = output();
        run(new TaskRunnable(7, new TaskRunner(7, preview), latch), new TaskRunner(4, c.future), new TaskRunner(5, d),
                new TaskRunner(6, tick), new TaskRunner(8, out), new TaskRunner(1, (PendingTask) () -> seen.add("pending")),
                new TaskRunner(10, (CleanupAction) () -> seen.add("cleanup")));
        timer.shutdown();
        new ListenerAdapter(0, new media.EffectOwner()).onTrigger(1);
        idle();
        assertTrue(!preview.busy && latch.getCount() == 0 && c.future.isCancelled() && d.future.isDone() && tick.isCancelled() && out.closed);
        assertEquals(List.of(fwd, queued, "pending", "cleanup"), seen);
        var edge = new Processor(); var dualEdge = new Processor(); var node = new media.EffectOwner(); var dualNode = new EffectHost();
        new TaskRunner(12, node).run();
        (node.processors = new ProcessorMap()).put("out", edge);
        (dualNode.processors = new ProcessorMap()).put("out", dualEdge);
        run(new TaskRunner(12, node), new TaskRunner(14, dualNode));
        assertTrue(edge.released && dualEdge.released);
    }

    @Test public void lifecycleWorkAndOtherCameraKinds() {
        var registry = new LifecycleRegistry();
        var listener = new LifecycleObserver() {};
        new TaskRunnable(3, (LifecycleOwner) () -> registry, listener).run();
        assertEquals(List.of(listener), registry.listeners);
        // TaskRunnable 6: an active mediator observes the added source; adding it again throws
        var mediator = new observe.MediatedState();
        mediator.f(new D_2() {});
        var source = new C_2();
        new TaskRunnable(6, mediator, source).run();
        assertEquals(1, source.observers.size());
        assertThrows(IllegalArgumentException.class, () -> new TaskRunnable(6, mediator, source).run());
        var scheduler = new scheduling.Scheduler(); var item = new work.WorkItem(); var font = new text.FontTarget();
        var cache = new events.EventCache();
        cache.store = new dispatch.EventStore();
        run(new TaskRunnable(14, scheduler, item), new TaskRunnable(21, font, Typeface.MONOSPACE), new TaskRunnable(20, new batch.ItemBatch(), cache));
        assertTrue(scheduler.submitted.contains(item) && font.typeface == Typeface.MONOSPACE);
        var request = new F.a_2(); var single = new z.s_2();
        run(new DispatchTask(null, request, List.of("f"), 1), new DispatchTask(single, request, null, 1));
        assertTrue(request.b.files.equals(List.of("f")) && request.b.result == single);
        var obs = new D_2() {};
        var live = new C_2();
        live.f(obs);
        new DispatchTask(new ArrayList<>(List.of(new F.C_2("other", null), new F.C_2("id", live))), obs, "id", 2).run();
        var node = new z1.k_2();
        Map.Entry<Object, Object> entry = new AbstractMap.SimpleEntry<>("cfg", "edge");
        new DispatchTask(node, new Processor(), entry, 5).run();
        assertTrue(live.observers.isEmpty() && node.sentOutputs.equals(List.of(entry)));
    }
}
