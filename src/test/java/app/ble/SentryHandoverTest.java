package app.ble;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.*;
import android.view.View;
import app.dispatch.CallbackAdapter;
import app.dispatch.TaskRunner;
import io.sentry.*;
import io.sentry.android.core.*;
import io.sentry.android.core.anr.*;
import io.sentry.android.core.internal.gestures.SentryGestureListener;
import io.sentry.android.core.internal.modules.AssetsModulesLoader;
import io.sentry.android.core.internal.util.*;
import io.sentry.android.ndk.*;
import io.sentry.android.replay.*;
import io.sentry.android.replay.capture.BufferCaptureStrategy;
import io.sentry.android.replay.screenshot.PixelCopyStrategy;
import io.sentry.android.replay.util.*;
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode;
import io.sentry.cache.PersistingScopeObserver;
import io.sentry.flutter.SentryFlutterPlugin;
import io.sentry.logger.LoggerBatchProcessor;
import io.sentry.protocol.User;
import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import webview.pigeon.CallbackRunnable;

@RunWith(RobolectricTestRunner.class)
public class SentryHandoverTest {
    // Each kind hands its slots to its integration's stand-in, which keeps them.
    @Test public void sentryKindsHandOverToTheirIntegrations() {
        var anr = new AnrProfilingIntegration(); var modules = new AssetsModulesLoader(); var ndk = new NdkScopeObserver();
        var replay = new ReplayIntegration(); var spy = new RootViewsSpy(); var pixels = new PixelCopyStrategy(); var logs = new LoggerBatchProcessor();
        for (int k = 23; k <= 29; k++) new TaskRunner(k, new Object[] {anr, modules, ndk, replay, spy, pixels, logs}[k - 23]).run();
        assertEquals(7, anr.runs + modules.loads + ndk.runs + replay.runs + spy.runs + pixels.runs + logs.flushes);
        var profiles = new AnrProfileManager(); var frames = new SentryFrameMetricsCollector(); var logger = new ILogger() {};
        var span = new SpanContext(); var crumb = new Breadcrumb(); var user = new User(); var buffer = new BufferCaptureStrategy();
        var segment = new File("segment-0");
        Object[][] slots = {{anr, profiles}, {frames, logger}, {ndk, span}, {ndk, crumb}, {ndk, user}, {segment, buffer}, {segment, buffer}};
        for (int k = 24; k <= 30; k++) new TaskRunnable(k, slots[k - 24][0], slots[k - 24][1]).run();
        assertTrue(anr.profileManager == profiles && frames.logger == logger && ndk.trace == span && ndk.user == user);
        assertEquals(List.of(crumb, segment, segment), List.of(ndk.breadcrumbs.get(0), buffer.files.get(0), buffer.files.get(1)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = activity.getWindow().getDecorView();
        var node = new ViewHierarchyNode(); var recordings = new PersistableLinkedList(); var recording = new ReplayRecording();
        var persisting = new PersistingScopeObserver(); var scope = new IScope() {}; var ran = new CountDownLatch(1);
        byte[] bytes = {1, 2};
        for (Runnable task : new Runnable[] {new DispatchTask(ndk, bytes, "view.json", 10), new DispatchTask(pixels, view, List.of(view), 11),
                new DispatchTask(pixels, view, node, 12), new DispatchTask((Runnable) ran::countDown, new SentryOptions(), "replay", 13),
                new DispatchTask(recordings, recording, new ReplayCache(), 14), new DispatchTask(persisting, span, scope, 15)}) task.run();
        assertTrue(ndk.attachments.get("view.json") == bytes && pixels.views.equals(List.of(view)) && pixels.node == node && ran.getCount() == 0);
        assertTrue(recordings.recording == recording && persisting.trace == span && persisting.scope == scope);
        var envelopes = new EnvelopeFileObserverIntegration(); var shot = new AtomicReference<>(); var drawn = new CountDownLatch(2);
        new CallbackRunnable(envelopes, null, null, "outbox", 4).run();
        new CallbackRunnable(new ScreenshotEventProcessor(), shot, activity, drawn, 5).run();
        new CallbackRunnable(activity.getWindow(), activity, (Runnable) ran::countDown, new BuildInfoProvider(), 6).run();
        new CallbackRunnable(view, new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)), logger, drawn, 7).run();
        assertTrue(envelopes.path.equals("outbox") && shot.get() instanceof Bitmap && drawn.getCount() == 0);
        assertSame(activity.getWindow(), FirstDrawDoneListener.window);
        var breadcrumbs = new AppComponentsBreadcrumbsIntegration();
        for (Runnable task : new Runnable[] {new CommandStepTask(breadcrumbs, 1234L, 15), new MaintenanceTask(6), new MaintenanceTask(7)}) task.run();
        assertTrue(breadcrumbs.timeMs == 1234L && breadcrumbs.level == 15 && SentryNdk.loaded);
        assertEquals(Thread.currentThread().getId(), AndroidThreadChecker.mainThreadId);
        // CallbackAdapter accept, run 6 and default, ValueFormatter default (the last two call the Companion on null)
        var tap = new SentryGestureListener(); var tx = new ITransaction() {};
        new CallbackAdapter(0, tap, scope).accept(tx);
        assertTrue(tap.scope == scope && tap.transaction == tx);
        new CallbackAdapter(6, tap, null).run(null);
        new CallbackAdapter(1, "device", "pixel").run(scope);
        assertTrue(tap.scope == null && "pixel".equals(SentryFlutterPlugin.Companion.values.get("device")) && SentryFlutterPlugin.Companion.scope == scope);
        var integration = new Integration() {};
        assertEquals(List.of(true, false), List.of(new ValueFormatter(10).invoke(integration), new ValueFormatter(11).invoke(integration)));
    }
}
