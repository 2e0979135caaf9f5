package webview.pigeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import app.ble.DispatchTask;
import app.ble.TaskRunnable;
import app.dispatch.MessageChannel;
import app.dispatch.PlatformCallbackHandler;
import app.dispatch.ReplyAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import messaging.BinaryMessenger;
import messaging.MessageCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import webview.ApiHost;
import webview.ChannelApi;
import webview.ClassRegistrar;
import webview.FinalizationListener;
import webview.InstanceManagerApi;
import webview.JsChannel;
import webview.RemovalCallback;

@RunWith(RobolectricTestRunner.class)
public class PigeonBridgeTest {
    static final String P = "dev.flutter.pigeon.webview_flutter_android.";
    final BinaryMessenger messenger = new BinaryMessenger();
    final InstanceManager manager = new InstanceManager(new FinalizationListener(new InstanceManagerApi(messenger)), 1000);
    final List<Object> got = new ArrayList<>();
    final WebView view = new WebView(RuntimeEnvironment.getApplication());
    final Message m = Message.obtain();
    Object dartReply = Arrays.asList((Object) null);

    // Plays Dart on a channel: keeps each message and answers it with dartReply.
    void dart(String channel) {
        messenger.setMessageHandler(P + channel, (message, reply) -> { got.add(message); reply.reply(dartReply); });
    }

    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void clientCallbacksAndJsMessagesReachDart() {
        dart("WebViewClient.onFormResubmission");
        dart("WebViewClient.requestLoading");
        dart("JavaScriptChannel.postMessage");
        h3.i0_2 client = new h3.i0_2(new h3.o_2(new F.i_2(manager, messenger)));
        JsChannel js = new JsChannel(new ChannelApi(new support.ApiRegistrar(manager, messenger)));
        manager.process(1, client);
        manager.process(2, js);
        new CallbackRunnable(client, view, m, m, 0).run();
        new DispatchTask(client, view, null, 9).run();
        new TaskRunnable(23, js, "hi").run();
        assertEquals(List.of(List.of(client, view, m, m), Arrays.asList(client, view, null), List.of(js, "hi")), got);
    }

    @Test
    public void unregisteredClientSendsNothing() {
        dart("WebViewClient.onFormResubmission");
        new CallbackRunnable(new h3.i0_2(new h3.o_2(new F.i_2(manager, messenger))), view, m, m, 0).run();
        assertTrue(got.isEmpty());
    }

    @Test
    public void dartCreatedInstanceIsKeptUntilCollected() {
        String create = P + "WebViewClient.pigeon_defaultConstructor";
        messenger.setMessageHandler(create, new PlatformCallbackHandler(0, new ApiHost(new ClassRegistrar(manager, messenger))));
        dart("PigeonInternalInstanceManager.removeStrongReference");
        List<Object> replies = new ArrayList<>();
        messenger.send(create, List.of(7L), replies::add);
        assertEquals(List.of(Arrays.asList((Object) null)), replies);
        manager.weakInstances.get(7L).enqueue();
        dartReply = Arrays.asList("gone", "no such id", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(List.of(7L)), got);
        assertFalse(manager.strongInstances.containsKey(7L));
        assertTrue(logged("Failed to remove Dart strong reference with identifier: 7"));
    }

    @Test
    public void removeStrongReferenceLogsOnlyFailures() {
        PlatformCallbackHandler reply = new ReplyAdapter(18, new RemovalCallback(4));
        reply.onMessage(Arrays.asList((Object) null));
        assertFalse(logged("identifier: 4"));
        reply.onMessage(null);
        assertTrue(logged("identifier: 4"));
    }

    @Test
    public void newInstanceErrorIsReportedWithItsClass() {
        dart("Certificate.pigeon_newInstance");
        dartReply = Arrays.asList("bad-cert", "rejected", null);
        new MessageChannel(messenger, P + "Certificate.pigeon_newInstance", new MessageCodec(), null)
                .send(List.of(9L), new PlatformCallbackHandler(20, new ClassRegistrar(manager, messenger)));
        assertTrue(logged("Certificate.pigeon_newInstance failed: bad-cert: rejected"));
    }

    @Test
    public void failedHostCallAnswersWithErrorEnvelope() {
        List<Object> replies = new ArrayList<>();
        new PlatformCallbackHandler(0, new ApiHost(new ClassRegistrar("no manager", messenger))).onPigeonCall(List.of(1L), replies::add);
        assertEquals("ClassCastException", ((List<?>) replies.get(0)).get(0));
    }
}
