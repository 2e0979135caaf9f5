package app.runtime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import actions.ServiceAction;
import android.app.Notification;
import android.content.*;
import android.os.Looper;
import channel.MethodCall;
import com.pravera.flutter_foreground_task.service.ForegroundService;
import io.flutter.plugins.urllauncher.WebViewActivity;
import java.util.*;
import messaging.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTaskTest {
    final BinaryMessenger messenger = new BinaryMessenger();
    final List<String> dart = new ArrayList<>();
    final TaskController task = new TaskController();
    final ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();
    int listenerCalls;

    // The task started with `action`; the Dart side notes each call and answers `reply` (an envelope).
    void start(String action, Object reply) {
        ForegroundService.e0 = task;
        task.channel = new ChannelInvoker(messenger, "ftask");
        task.startAction = new ServiceAction(action);
        TaskCallbackGroup leaf = new TaskCallbackGroup(), group = new TaskCallbackGroup();
        leaf.listeners = new ArrayList<Object>() {
            @Override public Iterator<Object> iterator() { listenerCalls++; return super.iterator(); }
        };
        group.listeners = new ArrayList<>(List.of(leaf));
        task.callbacks = group;
        messenger.setMessageHandler("ftask", (m, r) -> {
            dart.add(((MethodCall) m).method + ":" + ((MethodCall) m).arguments);
            if ("fail".equals(reply)) throw new IllegalStateException();
            r.reply(reply);
        });
    }

    @Test public void foregroundTaskStartsRepeatsForwardsIntentsAndShowsItsNotification() {
        start("com.pravera.flutter_foreground_task.action.api_start", List.of("ok"));
        boolean[] ran = {false};
        task.pendingAction = (tasks.PendingAction) () -> ran[0] = true;
        new TaskStartAction(task, 0).invoke();
        new TaskStartAction(task, 1).invoke();
        new RepeatTaskJob(task, null).invoke(null, null);
        new ScreenStateReceiver(service, 0).onReceive(service,
                new Intent("onReceiveData").setPackage("com.soltafen").putExtra("intentData", "x"));
        Notification notification = new Notification.Builder(service, "ch").build();
        ApiCompat.startForegroundNotification(service, 7, notification);

        assertTrue(ran[0] && task.startCompleted);
        assertEquals(List.of("onStart:0", "onRepeatEvent:null", "onReceiveData:x"), dart);
        assertEquals(2, listenerCalls);
        assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
    }

    @Test public void otherActionsStartAsSystemAndAnyReplyCompletesUnlessDestroyed() {
        start("com.pravera.flutter_foreground_task.action.reboot", Arrays.asList("E", "no", null));
        new TaskStartAction(task, 1).invoke();
        assertEquals(List.of("onStart:1"), dart);
        assertTrue(task.startCompleted);
        task.startCompleted = false;
        messenger.setMessageHandler("ftask", null); // no Dart handler: not implemented
        new TaskStartAction(task, 1).invoke();
        assertTrue(task.startCompleted);
        task.startCompleted = false;
        task.destroyed = true;
        new TaskStartAction(task, 1).invoke();
        assertFalse(task.startCompleted);
    }

    @Test public void aFailingRepeatCallIsLoggedAndSkipsTheListeners() {
        start("x", "fail");
        assertTrue(new RepeatTaskJob(task, null).invoke(null, null) instanceof Integer);
        assertEquals(0, listenerCalls);
        assertEquals("repeatTask", ShadowLog.getLogsForTag("h").get(0).msg);
    }

    @Test public void onlyIntentsForThisPackageReachALiveTask() {
        start("x", null);
        ScreenStateReceiver receiver = new ScreenStateReceiver(service, 0);
        receiver.onReceive(service, new Intent("a").setPackage("com.other"));
        receiver.onReceive(service, new Intent("b"));
        receiver.onReceive(service, null);
        task.destroyed = true;
        receiver.onReceive(service, new Intent("c").setPackage("com.soltafen"));
        assertTrue(dart.isEmpty());
        assertEquals("This intent has not sent from the current package. (com.other != com.soltafen)",
                ShadowLog.getLogsForTag("ForegroundService").get(0).msg);
    }

    @Test public void urlLauncherCloseBroadcastFinishesTheWebView() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ScreenStateReceiver receiver = new ScreenStateReceiver(activity, 2);
        activity.registerReceiver(receiver, new IntentFilter("close action"), Context.RECEIVER_EXPORTED);
        receiver.onReceive(activity, new Intent("other"));
        assertFalse(activity.isFinishing());
        activity.sendBroadcast(new Intent("close action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
