/*
 * Carries a target and two arguments and runs the action selected by kind when the task is
 * executed, typically after being posted to a handler or executor. The meaning of target, first
 * and second depends entirely on kind. Kind 0 guards a queued Bluetooth GATT callback against
 * sessions that are no longer current. The remaining kinds forward to library or plugin calls. Any
 * kind without its own case, including 19, is treated as a method-channel invocation. The three
 * typed constructors fix kinds 19, 4 and 6, and the four-argument constructor accepts any kind.
 */
package app.ble;

import D1.H_2;

import F.C_2;

import U1.f7;
import U1.g7;

import android.bluetooth.BluetoothGatt;
import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.lifecycle.D_2;

import h3.P_2;
import h3.i0_2;

import io.sentry.IScope;
import io.sentry.ReplayRecording;
import io.sentry.SentryOptions;
import io.sentry.SpanContext;
import io.sentry.android.ndk.NdkScopeObserver;
import io.sentry.android.replay.ReplayCache;
import io.sentry.android.replay.screenshot.PixelCopyStrategy;
import io.sentry.android.replay.util.ExecutorsKt;
import io.sentry.android.replay.util.PersistableLinkedList;
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode;
import io.sentry.cache.PersistingScopeObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

import thermotrack.scan.BleScanLog;

import util.TextFormatter;

import z.z_2;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/** Runs one of several queued callbacks, chosen by kind. */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public DispatchTask(y2.i_2 target, String method, HashMap args) { this.kind = 19; this.target = target; this.first = args; this.second = method; }
    public DispatchTask(N.d_2 processor, z_2 dynamicRange, W.i_2 completer) { this.kind = 4; this.target = processor; this.first = dynamicRange; this.second = completer; }
    public DispatchTask(O.e_2 processor, z_2 dynamicRange, W.i_2 completer) { this.kind = 6; this.target = processor; this.first = dynamicRange; this.second = completer; }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                BluetoothGatt gatt = (BluetoothGatt) target;
                Function0 action = (Function0) first;
                String step = (String) second;
                BluetoothGatt live = BackfillController.gatt;
                // The callback is treated as stale when the backfill is not running, or when a
                // different GATT is now live. With a null live GATT and a running session, the
                // action still runs.
                if (!BackfillController.running || (live != null && live != gatt)) {
                    // A callback from a connection this session no longer owns: ignore it and close that GATT.
                    BleScanLog.emitSystemEvent("[BACKFILL] ignoring stale " + step + " from an abandoned session");
                    // Closing an abandoned connection can throw, and any exception here is
                    // swallowed so the stale callback has no further effect.
                    try { gatt.close(); } catch (Exception exception) {}
                } else action.invoke();
                break;
            }
            case 1: {
                z.s_2 result = (z.s_2) target;
                F.a_2 completer = (F.a_2) first;
                // A null result sends the list held in second to q on completer.b. Otherwise the
                // result goes to k.
                if (result == null) { List files = (List) second; completer.b.q(files); break; } completer.b.k(result); break;
            }
            case 2: {
                ArrayList workRequestIds = (ArrayList) target;
                D_2 observer = (D_2) first;
                String id = (String) second;
                try {
                    Object match = null;
                    // Takes the first element whose e() equals id. Only when one is found and its
                    // o() is non-null is j(observer) called on it.
                    for (Object candidate : workRequestIds) {
                        if (Objects.equals(((C_2) candidate).e(), id)) {
                            match = candidate;
                            break;
                        }
                    }
                    C_2 workInfoOrNull = (C_2) match;
                    if (workInfoOrNull != null) {
                        androidx.lifecycle.C_2 workInfosLiveData = workInfoOrNull.o();
                        if (workInfosLiveData != null) workInfosLiveData.j(observer);
                    }
                } catch (IllegalArgumentException e) {} // a failed removal is ignored
                break;
            }
            case 3:
                // Runs first when the processor's j flag is set and second otherwise, so exactly
                // one of the two runnables executes.
                if (((N.d_2) target).j) { ((Runnable) first).run(); break; } ((Runnable) second).run(); break;
            case 4: {
                z_2 dynamicRange = (z_2) first;
                W.i_2 completer = (W.i_2) second;
                N.d_2 processor = (N.d_2) target;
                // Only RuntimeException is routed to the completer's b. Any other Throwable
                // escapes run and leaves the completer uncompleted.
                try {
                    processor.a.e(dynamicRange);
                    completer.a(null);
                } catch (RuntimeException e) {
                    completer.b(e);
                }
                break;
            }
            case 5:
                ((z1.k_2) target).z((N.l_2) first, (Map.Entry) second);
                break;
            case 6: {
                z_2 dynamicRange = (z_2) first;
                W.i_2 completer = (W.i_2) second;
                O.e_2 processor = (O.e_2) target;
                // Like kind 4, the completer is always completed, with null on success or with the
                // exception.
                try {
                    processor.a.e(dynamicRange);
                    completer.a(null);
                } catch (RuntimeException e) {
                    completer.b(e);
                }
                break;
            }
            case 7:
                // Same choice as kind 3, driven by this processor's f flag.
                if (((O.e_2) target).f) { ((Runnable) first).run(); break; } ((Runnable) second).run(); break;
            case 8: {
                ValueFormatter callback = new ValueFormatter(8);
                i0_2 client = (i0_2) target;
                h3.o_2 api = client.a;
                WebView viewArg = (WebView) first;
                ClientCertRequest requestArg = (ClientCertRequest) second;
                F.i_2 registrar = api.a;
                // The callback is sent only if the registrar's d check accepts this client.
                // Otherwise an error with code missing-instance-error is created and nothing is
                // sent.
                if (!((h3.c_2) registrar.T).d(client)) {
                    TextFormatter.newError("missing-instance-error",
                            "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    Y2.l_2 codec = registrar.c();
                    // Sends the client, view and request as one list on the channel named here.
                    // The reply is handled through a ValueFormatter of kind 8, whose invoke
                    // returns null.
                    new E.i_2((Y2.f_2) registrar.y,
                            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                            codec, null).E(CollectionsKt.listOf(client, viewArg, requestArg), new P_2(1, callback));
                }
                break;
            }
            case 9: {
                ValueFormatter callback = new ValueFormatter(8);
                i0_2 client = (i0_2) target;
                h3.o_2 api = client.a;
                WebView webViewArg = (WebView) first;
                WebResourceRequest requestArg = (WebResourceRequest) second;
                F.i_2 registrar = api.a;
                // Same guard and send as kind 8, but for requestLoading, with the web resource
                // request as the third list element.
                if (!((h3.c_2) registrar.T).d(client)) {
                    TextFormatter.newError("missing-instance-error",
                            "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    Y2.l_2 codec = registrar.c();
                    new E.i_2((Y2.f_2) registrar.y,
                            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, null)
                            .E(CollectionsKt.listOf(client, webViewArg, requestArg), new P_2(2, callback));
                }
                break;
            }
            case 10: {
                byte[] bytes = (byte[]) first;
                // Kinds 10 to 15 unpack first and second and forward them, with the target, to the
                // named class's static helper.
                NdkScopeObserver.h((NdkScopeObserver) target, bytes, (String) second);
                break;
            }
            case 11:
                PixelCopyStrategy.e((PixelCopyStrategy) target, (View) first, (List) second);
                break;
            case 12:
                PixelCopyStrategy.b((PixelCopyStrategy) target, (View) first, (ViewHierarchyNode) second);
                break;
            case 13: {
                SentryOptions options = (SentryOptions) first;
                String tag = (String) second;
                ExecutorsKt.a((Runnable) target, options, tag);
                break;
            }
            case 14: {
                ReplayRecording recording = (ReplayRecording) first;
                ReplayCache replayCache = (ReplayCache) second;
                PersistableLinkedList.c((PersistableLinkedList) target, recording, replayCache);
                break;
            }
            case 15:
                PersistingScopeObserver.b((PersistingScopeObserver) target, (SpanContext) first, (IScope) second);
                break;
            case 16:
                ((t.f_2) target).a.onSurfacePrepared((CameraCaptureSession) first, (Surface) second);
                break;
            case 17: {
                A1.k_2 loader = (A1.k_2) target;
                g7 initCallback = (g7) first;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) second;
                try {
                    // A null config is turned into a RuntimeException, so it takes the same
                    // failure path as any other error below.
                    u0.n_2 config = f7.a(loader.a);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    u0.m_2 metadataLoader = (u0.m_2) config.a;
                    // The executor is stored under the lock held by field d before loading starts,
                    // so code that synchronizes on that lock sees it.
                    synchronized (metadataLoader.d) {
                        metadataLoader.f = executor;
                    }
                    config.a.a(new u0.j_2(initCallback, executor));
                } catch (Throwable e) {
                    initCallback.a(e);
                    executor.shutdown();
                }
                break;
            }
            case 18: {
                H_2 requestMonitor = (H_2) target;
                Log.d("RequestMonitor", "RequestListener " + first + " done " + requestMonitor);
                // Removes second from the monitor's b collection after logging the listener in
                // first as done.
                requestMonitor.b.remove(second);
                break;
            }
            default: {
                y2.i_2 plugin = (y2.i_2) target;
                Y2.p methodChannel = plugin.T;
                String method = (String) second;
                // A null channel means it has been closed, so a warning naming the method is
                // logged instead of invoking it.
                if (methodChannel != null) methodChannel.a(method, first, null);
                else plugin.w(y2.g_2.WARNING, "invokeMethodUIThread: tried to call method on closed channel: " + method);
                break;
            }
        }
    }

    public DispatchTask(Object target, Object first, Object second, int kind) { this.kind = kind; this.target = target; this.first = first; this.second = second; }

}
