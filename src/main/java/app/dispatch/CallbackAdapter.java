/*
 * CallbackAdapter stores a kind code, a target and an argument, and implements several callback
 * interfaces over those three fields. Each callback casts the target and argument to the types its
 * branch expects, and `kind` picks the branch in the methods that switch on it. The callbacks
 * cover three areas: camera work (surface provision, checks on a capture session's surfaces,
 * source forwarding, GL input-format switching, attaching completers to init tasks) and Sentry
 * scope and transaction callbacks. A caller must pair each kind with target and argument objects
 * of the matching types, or the cast fails with ClassCastException when the callback fires.
 */
package app.dispatch;

import listeners.ForwardingSource;

import app.ble.DispatchTask;
import app.ble.MaintenanceTask;

import core.CleanupAction;
import core.ManagedSurface;
import core.QueuedSource;
import core.Source;
import core.SourceListener;
import core.SurfaceClosedException;

import preview.CameraPreview;

import support.Logger;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.Size;
import android.view.Surface;

import io.flutter.view.TextureRegistry;
import io.sentry.IScope;
import io.sentry.ITransaction;
import io.sentry.Scope;
import io.sentry.ScopeCallback;
import io.sentry.android.core.internal.gestures.SentryGestureListener;
import io.sentry.flutter.SentryFlutterPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import device.CaptureSession;
import device.SyncCaptureSession;

import camera.CameraRuntime;
import camera.FrameInfo;
import camera.InitTask;
import camera.OutputConfig;
import camera.SurfaceProvider;
import camera.SurfaceRequest;

import com.google.common.util.concurrent.ListenableFuture;

import concurrent.Completer;
import concurrent.Resolver;

import config.RuntimeConfig;

import effects.Renderer;
import effects.SurfaceProcessor;

import futures.AsyncTransform;
import futures.ImmediateResult;
import futures.Results;

import gl.GlChecks;
import gl.InputFormat;

import overlay.OverlayProcessor;

public final class CallbackAdapter implements AsyncTransform, SourceListener, Scope.IWithTransaction, ScopeCallback, SurfaceProvider, Resolver
{
    /**
     * Selects the branch in apply (8 or other), onAvailable (0 or other), attachCompleter (2, 4,
     * 11 or other) and run (6 or other); the other methods ignore it.
     */
    public final int kind;
    /**
     * Untyped so one class can serve every callback; each branch casts it, and the argument below,
     * to the types it needs.
     */
    public final Object target;
    public final Object argument;

    public CallbackAdapter(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // camera.SurfaceProvider
    public final void onSurfaceRequested(SurfaceRequest request) {
        CameraPreview preview = (CameraPreview) this.target;
        if (preview.frameListener != null || preview.streamListener != null) {
            TextureRegistry.SurfaceTextureEntry surfaceTextureEntry = preview.textureEntry;
            SurfaceTexture surfaceTexture = surfaceTextureEntry.surfaceTexture();
            Size size = request.resolution;
            // The texture buffer takes the requested resolution before the Surface wraps it; for
            // example, a 1280x720 request gives a 1280x720 default buffer.
            surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
            Surface surface = new Surface(surfaceTexture);
            request.provideSurface(surface, (Executor) this.argument, new ResultConsumer(3));
            return;
        }
    }

    @Override // io.sentry.Scope.IWithTransaction
    public final void accept(ITransaction iTransaction) {
        SentryGestureListener.d((IScope) this.argument, iTransaction, (SentryGestureListener) this.target);
    }

    @Override // futures.AsyncTransform
    public final ListenableFuture apply(Object obj) {
        switch (this.kind) {
            case 8:
                CaptureSession session = (CaptureSession) this.target;
                session.markClosed();
                ((CleanupAction) this.argument).perform();
                return session.release();
            default:
                List list = (List) obj;
                SyncCaptureSession syncSession = (SyncCaptureSession) this.target;
                // getClass() throws NullPointerException on a null target before anything is
                // logged.
                syncSession.getClass();
                Logger.debug("SyncCaptureSessionBase", "[" + syncSession + "] getSurface done with results: " + list);
                if (!list.isEmpty()) {
                    // A null entry marks a surface that was closed before it could be used
                    if (list.contains(null)) {
                        // The argument list holds the ManagedSurface objects in the same order as
                        // the results, so the index of the first null picks the closed one; for
                        // results [s0, null, s2] index 1 is used.
                        Object obj2 = ((ArrayList) this.argument).get(list.indexOf(null));
                        return new ImmediateResult(1, new SurfaceClosedException("Surface closed", (ManagedSurface) obj2));
                    }
                    return Results.succeeded(list);
                }
                // An empty result list fails at once, because a capture session cannot be opened
                // without surfaces.
                return new ImmediateResult(1, new IllegalArgumentException("Unable to open capture session without surfaces"));
        }
    }

    @Override // core.SourceListener
    public final void onAvailable(Source source) {
        switch (this.kind) {
            case 0:
                ForwardingSource forwarding = (ForwardingSource) this.target;
                forwarding.getClass();
                ((SourceListener) this.argument).onAvailable(forwarding);
                return;
            default:
                QueuedSource queued = (QueuedSource) this.target;
                queued.getClass();
                ((SourceListener) this.argument).onAvailable(queued);
                return;
        }
    }

    /**
     * Switches the renderer to YUV input only when the request's spec is enabled and the frame is
     * YUV; any other combination selects DEFAULT.
     */
    public final void onFrameInfo(FrameInfo frameInfo) {
        SurfaceProcessor processor = (SurfaceProcessor) this.target;
        processor.getClass();
        InputFormat format = InputFormat.DEFAULT;
        if (((SurfaceRequest) this.argument).spec.isEnabled() && frameInfo.isYuv) {
            format = InputFormat.YUV;
        }
        Renderer renderer = processor.renderer;
        // These checks require the renderer to be initialized and the call to run on its GL thread
        // before its state is touched.
        GlChecks.checkInitialized(renderer.initialized, true);
        GlChecks.checkThread(renderer.glThread);
        // The shader program is rebuilt only when the format changes. For example, a DEFAULT
        // renderer that gets a YUV frame with the spec enabled rebuilds once, and further YUV
        // frames change nothing.
        if (renderer.inputFormat != format) {
            renderer.inputFormat = format;
            renderer.rebuildProgram(renderer.shaderSource);
        }
    }

    @Override // concurrent.Resolver
    public final Object attachCompleter(Completer completer) {
        switch (this.kind) {
            case 2:
                SurfaceProcessor processor = (SurfaceProcessor) this.target;
                processor.getClass();
                // Kinds 2 and 4 queue a DispatchTask holding the processor, output config and
                // completer through runSafely, with MaintenanceTask(8) as the second argument.
                processor.runSafely(new DispatchTask(processor, (OutputConfig) this.argument, completer), new MaintenanceTask(8));
                return "Init GlRenderer";
            case 4:
                OverlayProcessor overlay = (OverlayProcessor) this.target;
                overlay.getClass();
                overlay.runSafely(new DispatchTask(overlay, (OutputConfig) this.argument, completer), new MaintenanceTask(8));
                return "Init GlRenderer";
            case 11:
                CameraRuntime runtime = (CameraRuntime) this.target;
                runtime.getClass();
                // The start time is read before the task is queued, so InitTask gets the moment
                // initialization was requested; the task runs on the runtime's own executor.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                RuntimeConfig runtimeConfig = (RuntimeConfig) this.argument;
                Executor executor = runtime.executor;
                executor.execute(new InitTask(runtime, runtimeConfig, executor, 1, completer, elapsedRealtime));
                return "CameraX initInternal";
            default:
                SurfaceRequest request = (SurfaceRequest) this.target;
                request.getClass();
                ((AtomicReference) this.argument).set(completer);
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")";
        }
    }

    @Override // io.sentry.ScopeCallback
    public final void run(IScope iScope) {
        switch (this.kind) {
            case 6:
                // Kind 6 passes the scope, the transaction in the argument and the listener in the
                // target to SentryGestureListener.a.
                SentryGestureListener.a(iScope, (ITransaction) this.argument, (SentryGestureListener) this.target);
                return;
            default:
                ((SentryFlutterPlugin.Companion) null).b((String) this.target, this.argument, iScope);
                return;
        }
    }

    /**
     * Fixes kind 2, so attachCompleter takes the SurfaceProcessor branch.
     */
    public CallbackAdapter(SurfaceProcessor processor, OutputConfig outputConfig) {
        this.kind = 2;
        this.target = processor;
        this.argument = outputConfig;
    }

    /**
     * Fixes kind 4, so attachCompleter takes the OverlayProcessor branch.
     */
    public CallbackAdapter(OverlayProcessor overlay, OutputConfig outputConfig) {
        this.kind = 4;
        this.target = overlay;
        this.argument = outputConfig;
    }
}
