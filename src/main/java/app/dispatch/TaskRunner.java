/*
 * TaskRunner is a Runnable whose run() performs one action chosen by a kind code, casting the
 * target to the type that action needs. The actions include camera open and session steps that
 * depend on camera state, cancelling or completing futures, releasing surfaces and processors, and
 * refreshing cache entries. Others dispatch process lifecycle events, run a deferred action once,
 * drain the webview instance manager's reference queue, and call library helpers. ListenerAdapter
 * kind 0 posts kind 0 with itself as the target.
 */
package app.dispatch;

import core.CleanupAction;
import core.EffectHost;
import core.ManagedSurface;

import effects.OutputHandle;
import effects.Processor;
import effects.SurfaceProcessor;

import kotlin.collections.CollectionsKt;

import concurrent.Completer;
import concurrent.CompleterFuture;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import io.flutter.plugin.platform.q_2;
import io.sentry.android.core.anr.AnrProfilingIntegration;
import io.sentry.android.core.internal.modules.AssetsModulesLoader;
import io.sentry.android.ndk.NdkScopeObserver;
import io.sentry.android.replay.ReplayIntegration;
import io.sentry.android.replay.RootViewsSpy;
import io.sentry.android.replay.screenshot.PixelCopyStrategy;
import io.sentry.logger.LoggerBatchProcessor;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import widget.SessionHolder;
import widget.ViewCallback;

import device.CameraOpener;
import device.CameraState;

import activity.DeferredAction;
import activity.Reporter;

import cache.Entry;
import cache.EntryKey;
import cache.EntryStore;
import cache.Subscription;

import engine.EngineInitTask;
import engine.EngineLoader;

import media.EffectOwner;

import messaging.MessageCodec;
import messaging.Messenger;

import overlay.OverlayProcessor;

import preview.CameraPreview;

import webview.FinalizationListener;
import webview.InstanceManager;
import webview.InstanceManagerApi;
import webview.InstanceReference;
import webview.RemovalCallback;

public final class TaskRunner implements Runnable
{
    /**
     * Values 0 to 28 have their own case; any other value falls to the default
     * LoggerBatchProcessor branch.
     */
    public final int kind;
    public final Object target;

    public TaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Only checks that the owner is present
                ((EffectOwner) ((ListenerAdapter) this.target).target).getClass();
                return;
            case 1:
                ((PendingTask) this.target).execute();
                return;
            case 2:
                // The camera is opened only from PENDING_OPEN or OPENING_WITH_ERROR, so a retry
                // that runs after the camera has moved to another state does nothing.
                CameraOpener opener = (CameraOpener) this.target;
                if (opener.camera.state != CameraState.PENDING_OPEN && opener.camera.state != CameraState.OPENING_WITH_ERROR) {
                    return;
                }
                opener.camera.openCamera(false);
                return;
            case 3:
                SessionHolder holder = (SessionHolder) this.target;
                // A session is opened only while the camera is OPENED; in any other state the task
                // is a no-op.
                if (holder.camera.state != CameraState.OPENED) {
                    return;
                }
                holder.camera.openSession();
                return;
            case 4:
                ((CompleterFuture) this.target).cancel(true);
                return;
            case 5:
                ((Completer) this.target).set(null);
                return;
            case 6:
                ((ScheduledFuture) this.target).cancel(true);
                return;
            case 7:
                ((CameraPreview) this.target).busy = false;
                return;
            case 8:
                ((OutputHandle) this.target).close();
                return;
            case 9:
                SurfaceProcessor processor = (SurfaceProcessor) this.target;
                // Cases 9 and 13 use the same order: a field is set to true first, then
                // checkRelease runs with the new value in place.
                processor.j = true;
                processor.checkRelease();
                return;
            case 10:
                ((CleanupAction) this.target).perform();
                return;
            case 11:
                ((ManagedSurface) this.target).release();
                return;
            case 12:
                EffectOwner owner = (EffectOwner) this.target;
                // Cases 12 and 14 release every processor in the map; a null map means there is
                // nothing to release.
                AbstractMap ownerProcessors = owner.processors;
                if (ownerProcessors != null) {
                    for (Processor effect : (Collection<Processor>) ownerProcessors.values()) {
                        effect.release();
                    }
                    return;
                }
                return;
            case 13:
                OverlayProcessor overlay = (OverlayProcessor) this.target;
                overlay.f = true;
                overlay.checkRelease();
                return;
            case 14:
                EffectHost host = (EffectHost) this.target;
                AbstractMap hostProcessors = host.processors;
                if (hostProcessors != null) {
                    for (Processor effect : (Collection<Processor>) hostProcessors.values()) {
                        effect.release();
                    }
                    return;
                }
                return;
            case 15:
                EngineInitTask initTask = (EngineInitTask) this.target;
                ((EngineLoader) initTask.loader).jni.prefetchDefaultFontManager();
                return;
            case 16:
                // The subscription is detached before its entries are refreshed.
                Subscription subscription = (Subscription) this.target;
                subscription.detach();
                EntryStore store = subscription.store;
                Set keys = subscription.keys;
                // Without an explicit key set, every stored entry is refreshed
                synchronized (store.lock) {
                    for (Iterator iterator = (keys == null ? store.entries.keySet() : keys).iterator(); iterator.hasNext();) {
                        EntryKey key = (EntryKey) iterator.next();
                        // Keys absent from the store are skipped; with keys {a, b} and only a
                        // stored, only a is refreshed.
                        if (store.entries.containsKey(key)) {
                            store.refresh((Entry) store.entries.get(key));
                        }
                    }
                }
                return;
            case 17:
                ProcessLifecycleOwner lifecycleOwner = (ProcessLifecycleOwner) this.target;
                int resumedCount = lifecycleOwner.y;
                LifecycleRegistry registry = lifecycleOwner.W;
                // Pause when nothing is resumed, then stop once nothing is started either
                if (resumedCount == 0) {
                    lifecycleOwner.T = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // This check runs after the pause step, so a pause in the same run can lead
                // straight to ON_STOP.
                if (lifecycleOwner.x == 0 && lifecycleOwner.T) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    lifecycleOwner.U = true;
                }
                return;
            case 18:
                // Only checks that the callback is present
                ((ViewCallback) this.target).getClass();
                return;
            case 19:
                DeferredAction action = (DeferredAction) this.target;
                Runnable runnable = action.pending;
                // The pending action runs at most once and is then cleared. If it throws, it stays
                // set, because the clear comes after the call.
                if (runnable != null) {
                    runnable.run();
                    action.pending = null;
                    return;
                }
                return;
            case 20:
                Reporter.report((Reporter) this.target);
                return;
            case 21:
                InstanceManager manager = (InstanceManager) this.target;
                // Drops the strong references of collected instances and schedules the next pass
                if (!manager.stopped) {
                    // Polls until the queue is empty, handling one collected reference per pass.
                    while (true) {
                        InstanceReference reference = (InstanceReference) manager.referenceQueue.poll();
                        if (reference != null) {
                            Long identifier = manager.referenceIds.remove(reference);
                            // References with no recorded identifier are skipped; known ones are
                            // removed from both the weak and the strong instance maps.
                            if (identifier != null) {
                                long longValue = identifier.longValue();
                                manager.weakInstances.remove(identifier);
                                manager.strongInstances.remove(identifier);
                                FinalizationListener listener = manager.listener;
                                RemovalCallback callback = new RemovalCallback(longValue);
                                InstanceManagerApi api = (InstanceManagerApi) listener.api;
                                MessageCodec codec = (MessageCodec) InstanceManagerApi.codec.getValue();
                                Messenger messenger = api.messenger;
                                // The identifier is sent as a one-element list on the
                                // removeStrongReference channel, and the reply goes to a
                                // ReplyAdapter that wraps the removal callback.
                                new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference", codec, null).send(CollectionsKt.listOf(identifier), new ReplyAdapter(18, callback));
                            }
                        } else {
                            // The pass ends only when the queue is empty, and the next pass is
                            // scheduled after cleanupDelay.
                            manager.handler.postDelayed(manager.cleanupTask, manager.cleanupDelay);
                            return;
                        }
                    }
                } else {
                    return;
                }
            case 22:
                ((q_2) this.target).f(false);
                return;
            // Cases 23 to 26 and 28, and the default, pass the target to a static helper on its
            // own class.
            case 23:
                AnrProfilingIntegration.a((AnrProfilingIntegration) this.target);
                return;
            case 24:
                AssetsModulesLoader.a((AssetsModulesLoader) this.target);
                return;
            case 25:
                NdkScopeObserver.a((NdkScopeObserver) this.target);
                return;
            case 26:
                ReplayIntegration.b((ReplayIntegration) this.target);
                return;
            case 27:
                ((RootViewsSpy.Companion) null).a((RootViewsSpy) this.target);
                return;
            case 28:
                PixelCopyStrategy.c((PixelCopyStrategy) this.target);
                return;
            default:
                LoggerBatchProcessor.a((LoggerBatchProcessor) this.target);
                return;
        }
    }
}
