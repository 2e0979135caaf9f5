package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.ProviderInfo;
import androidx.lifecycle.*;
import app.ble.*;
import channel.MethodCall;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import engine.*;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.platform.q_2;
import java.util.*;
import java.util.concurrent.*;
import messaging.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EngineAndroidxTest {
    final BinaryMessenger messenger = new BinaryMessenger();
    final List<Object> got = new ArrayList<>();

    // Sends a key event on the engine's key-event channel; the Dart side answers `reply`.
    void keyEvent(Object reply) {
        messenger.setMessageHandler("flutter/keyevent", (m, r) -> r.reply(reply));
        keyboard.KeyEventCallback callback = got::add;
        new MessageChannel(messenger, "flutter/keyevent", new MessageCodec(), null)
                .send(new JSONObject(), new PlatformCallbackHandler(11, new PlatformCallbackHandler(0, callback)));
    }

    @Test public void engineCallbacksReachTheEngineAndDart() throws Exception {
        keyEvent(new JSONObject("{\"handled\":true}"));
        FlutterJNI jni = new FlutterJNI();
        new TaskRunner(15, new EngineInitTask(new EngineLoader(jni))).run();
        q_2 platformViews = new q_2();
        platformViews.flag = true;
        new TaskRunner(22, platformViews).run();
        messenger.setMessageHandler("flutter_blue_plus/methods", (m, r) -> got.add(((MethodCall) m).method));
        y2.i_2 plugin = new y2.i_2();
        plugin.T = new Y2.p(messenger, "flutter_blue_plus/methods");
        new DispatchTask(plugin, "OnScanResponse", new HashMap()).run();

        assertEquals(List.of(true, "OnScanResponse"), got);
        assertTrue(jni.defaultFontManagerPrefetched);
        assertFalse(platformViews.flag);
    }

    @Test public void keyEventWithoutAReadableReplyIsNotHandled() {
        keyEvent(null);
        keyEvent(new JSONObject());
        assertEquals(List.of(false, false), got);
        assertEquals(1, ShadowLog.getLogsForTag("KeyEventChannel").size());
    }

    @Test public void methodOnAClosedChannelIsDroppedWithAWarning() {
        y2.i_2 plugin = new y2.i_2();
        new DispatchTask(plugin, "OnScanResponse", new HashMap()).run();
        assertEquals(List.of("WARNING: invokeMethodUIThread: tried to call method on closed channel: OnScanResponse"), plugin.logs);
    }

    // Runs the pause/stop task on a resumed process with the given started and resumed counts.
    Lifecycle.State afterPauseTask(int started, int resumed) {
        ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        owner.W.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        owner.x = started;
        owner.y = resumed;
        new TaskRunner(17, owner).run();
        assertEquals(owner.U, owner.W.state == Lifecycle.State.CREATED);
        return owner.W.state;
    }

    @Test public void processPausesWhenNothingIsResumedAndStopsWhenNothingIsStarted() {
        assertEquals(Lifecycle.State.CREATED, afterPauseTask(0, 0));
        assertEquals(Lifecycle.State.STARTED, afterPauseTask(1, 0));
        assertEquals(Lifecycle.State.RESUMED, afterPauseTask(0, 1));
    }

    @Test public void androidxCallbacksLoadEmojiFontsDropDoneRequestsAndQueueSignInActions() throws InterruptedException {
        A1.k_2 loader = new A1.k_2(RuntimeEnvironment.getApplication());
        U1.g7 init = new U1.g7() { @Override public void a(Throwable e) { got.add(e.getMessage()); } };
        ThreadPoolExecutor noProvider = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        new DispatchTask(loader, init, noProvider, 17).run();
        ProviderInfo fonts = new ProviderInfo();
        fonts.packageName = "com.google.android.gms";
        fonts.name = "FontsProvider";
        shadowOf(loader.a.getPackageManager()).addOrUpdateProvider(fonts);
        shadowOf(loader.a.getPackageManager()).addIntentFilterForProvider(new ComponentName(fonts.packageName, fonts.name),
                new IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"));
        ThreadPoolExecutor loading = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        new DispatchTask(loader, init, loading, 17).run();
        assertTrue(loading.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(List.of("EmojiCompat font provider not available on this device.", "No emoji font data on this machine."), got);
        assertTrue(noProvider.isShutdown());

        D1.H_2 monitor = new D1.H_2();
        Object done = new Object(), running = new Object();
        monitor.b.addAll(List.of(done, running));
        new DispatchTask(monitor, null, done, 18).run();
        assertEquals(List.of(running), monitor.b);

        SignInHubActivity activity = new SignInHubActivity();
        signin.PendingAction action = new signin.PendingAction();
        new TaskRunnable(22, activity, action).run();
        assertSame(action, activity.x.runners.get(0).action);
    }

    @Test public void cacheRefreshViewCheckRunOnceAndFullyDrawnTasksReachTheirTargets() {
        cache.EntryStore store = new cache.EntryStore();
        cache.EntryKey kept = new cache.EntryKey();
        cache.Entry entry = new cache.Entry();
        store.entries.put(kept, entry);
        cache.Subscription all = new cache.Subscription(store, null);
        new TaskRunner(16, all).run();
        new TaskRunner(16, new cache.Subscription(store, Set.of(kept, new cache.EntryKey()))).run();
        assertTrue(all.detached);
        assertEquals(2, entry.refreshes);

        new TaskRunner(18, new widget.ViewCallback()).run();
        assertThrows(NullPointerException.class, new TaskRunner(18, null)::run);

        activity.DeferredAction action = new activity.DeferredAction();
        action.pending = () -> got.add("drawn");
        Runnable once = new TaskRunner(19, action);
        once.run();
        once.run();
        assertEquals(List.of("drawn"), got);
        assertNull(action.pending);

        activity.Reporter reporter = new activity.Reporter();
        new TaskRunner(20, reporter).run();
        assertTrue(reporter.reported);
    }
}
