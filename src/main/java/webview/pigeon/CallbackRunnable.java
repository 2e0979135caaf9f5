/*
 * Runnable that stores four untyped arguments and a case number and, when run, performs one fixed
 * action chosen by that number. Cases 0 to 3 send a WebViewClient event (form resubmission, SSL
 * error, request error, HTTP error) from a native proxy over a named pigeon message channel, but
 * only while the registrar's instance manager still holds that proxy. Cases 4 to 7 pass the four
 * values to static helpers on Sentry Android classes, and the remaining cases hand Camera2 capture
 * events to a wrapped capture callback. Whoever creates it must pair each case number with fields
 * of the matching types, because run casts them without checking.
 */
package webview.pigeon;

import android.app.Activity;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import io.sentry.ILogger;
import io.sentry.IScopes;
import io.sentry.SentryOptions;
import io.sentry.android.core.BuildInfoProvider;
import io.sentry.android.core.EnvelopeFileObserverIntegration;
import io.sentry.android.core.ScreenshotEventProcessor;
import io.sentry.android.core.internal.util.FirstDrawDoneListener;
import io.sentry.android.core.internal.util.ScreenshotUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.ble.ValueFormatter;
import app.dispatch.MessageChannel;
import callbacks.ResultCallback;
import camera.CaptureCallbackWrapper;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import messaging.BinaryMessenger;
import messaging.MessageCodec;
import proxy.ProxyRegistrar;
import text.TextFormatter;

public final class CallbackRunnable implements Runnable {
    /**
     * Selects the branch in run. Values 0 through 9 each have their own case, and every other
     * value, including negatives, falls through to the capture-failed branch.
     */
    public final int caseId;
    /**
     * First argument, whose type depends on caseId: the WebViewClientProxy in cases 0 to 3, or the
     * CaptureCallbackWrapper in case 8 and above.
     */
    public final Object first;
    /**
     * Second, third and fourth arguments, also typed by caseId. In cases 0 to 3 they are the
     * WebView and the two event values that follow the proxy in the message payload.
     */
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * The case number comes last, after the four arguments. Values are stored as given, and
     * nothing checks their types or nulls until run.
     */
    public CallbackRunnable(Object first, Object second, Object third, Object fourth, int caseId) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        // Each case casts the fields to the types it expects. A caseId paired with wrongly typed
        // fields therefore fails with ClassCastException when run is called, not at construction.
        switch (this.caseId) {
            case 0:
                final ValueFormatter reply = new ValueFormatter(8);
                WebViewClientProxy pigeon_instanceArg = (WebViewClientProxy) this.first;
                WebViewClientApi pigeonRegistrar = pigeon_instanceArg.api;
                // Calling getClass on the api reference throws NullPointerException if it is null,
                // which stops the call before any argument is checked.
                pigeonRegistrar.getClass();
                WebView viewArg = (WebView) this.second;
                // Kotlin's checkNotNull throws NullPointerException naming the argument, so a null
                // view or message ends the callback before anything is sent.
                Intrinsics.checkNotNull(viewArg, "viewArg");
                Message dontResendArg = (Message) this.third;
                Intrinsics.checkNotNull(dontResendArg, "dontResendArg");
                Message resendArg = (Message) this.fourth;
                Intrinsics.checkNotNull(resendArg, "resendArg");
                ProxyRegistrar pigeonRegistrar2 = pigeonRegistrar.registrar;
                pigeonRegistrar2.getClass();
                // If the instance manager no longer contains the proxy, only a missing-instance
                // error is formatted through TextFormatter and no channel message goes out.
                if (!((InstanceManager) pigeonRegistrar2.instanceManager).containsInstance(pigeon_instanceArg)) {
                    TextFormatter.format("missing-instance-error", "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.", "");
                } else {
                    MessageCodec codec = pigeonRegistrar2.getCodec();
                    BinaryMessenger binaryMessenger = (BinaryMessenger) pigeonRegistrar2.binaryMessenger;
                    // The payload is a list in fixed order: proxy, view, dontResend message,
                    // resend message. It is sent with the registrar's codec on the
                    // onFormResubmission channel, and the reply is handled by a ReplyCallback
                    // built with 7 and this case's reply object.
                    new MessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec, null).send(CollectionsKt.listOf(pigeon_instanceArg, viewArg, dontResendArg, resendArg), new ReplyCallback(7, reply));
                }
                return;
            // Same flow as case 0 for onReceivedSslError. The handler and the SslError follow the
            // view in the payload, and the ReplyCallback is built with 8.
            case 1:
                final ValueFormatter reply2 = new ValueFormatter(8);
                WebViewClientProxy pigeon_instanceArg2 = (WebViewClientProxy) this.first;
                WebViewClientApi pigeonRegistrar3 = pigeon_instanceArg2.api;
                pigeonRegistrar3.getClass();
                WebView viewArg2 = (WebView) this.second;
                Intrinsics.checkNotNull(viewArg2, "viewArg");
                SslErrorHandler handlerArg = (SslErrorHandler) this.third;
                Intrinsics.checkNotNull(handlerArg, "handlerArg");
                SslError errorArg = (SslError) this.fourth;
                Intrinsics.checkNotNull(errorArg, "errorArg");
                ProxyRegistrar pigeonRegistrar4 = pigeonRegistrar3.registrar;
                pigeonRegistrar4.getClass();
                if (!((InstanceManager) pigeonRegistrar4.instanceManager).containsInstance(pigeon_instanceArg2)) {
                    TextFormatter.format("missing-instance-error", "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.", "");
                } else {
                    MessageCodec codec2 = pigeonRegistrar4.getCodec();
                    BinaryMessenger binaryMessenger2 = (BinaryMessenger) pigeonRegistrar4.binaryMessenger;
                    new MessageChannel(binaryMessenger2, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec2, null).send(CollectionsKt.listOf(pigeon_instanceArg2, viewArg2, handlerArg, errorArg), new ReplyCallback(8, reply2));
                }
                return;
            // Same flow for onReceivedRequestError, with the request and the WebResourceError in
            // the payload and a ReplyCallback built with 4.
            case 2:
                final ValueFormatter reply3 = new ValueFormatter(8);
                WebViewClientProxy pigeon_instanceArg3 = (WebViewClientProxy) this.first;
                WebViewClientApi pigeonRegistrar5 = pigeon_instanceArg3.api;
                pigeonRegistrar5.getClass();
                WebView webViewArg = (WebView) this.second;
                Intrinsics.checkNotNull(webViewArg, "webViewArg");
                WebResourceRequest requestArg = (WebResourceRequest) this.third;
                Intrinsics.checkNotNull(requestArg, "requestArg");
                WebResourceError errorArg2 = (WebResourceError) this.fourth;
                Intrinsics.checkNotNull(errorArg2, "errorArg");
                ProxyRegistrar pigeonRegistrar6 = pigeonRegistrar5.registrar;
                pigeonRegistrar6.getClass();
                if (!((InstanceManager) pigeonRegistrar6.instanceManager).containsInstance(pigeon_instanceArg3)) {
                    TextFormatter.format("missing-instance-error", "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.", "");
                } else {
                    MessageCodec codec3 = pigeonRegistrar6.getCodec();
                    BinaryMessenger binaryMessenger3 = (BinaryMessenger) pigeonRegistrar6.binaryMessenger;
                    new MessageChannel(binaryMessenger3, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", codec3, null).send(CollectionsKt.listOf(pigeon_instanceArg3, webViewArg, requestArg, errorArg2), new ReplyCallback(4, reply3));
                }
                return;
            // HTTP-error event. Unlike cases 0 to 2, the reply goes to a ResultCallback built with
            // 27 rather than to a ReplyCallback.
            case 3:
                final ValueFormatter reply4 = new ValueFormatter(8);
                WebViewClientProxy pigeon_instanceArg4 = (WebViewClientProxy) this.first;
                WebViewClientApi pigeonRegistrar7 = pigeon_instanceArg4.api;
                pigeonRegistrar7.getClass();
                WebView webViewArg2 = (WebView) this.second;
                Intrinsics.checkNotNull(webViewArg2, "webViewArg");
                WebResourceRequest requestArg2 = (WebResourceRequest) this.third;
                Intrinsics.checkNotNull(requestArg2, "requestArg");
                WebResourceResponse responseArg = (WebResourceResponse) this.fourth;
                Intrinsics.checkNotNull(responseArg, "responseArg");
                ProxyRegistrar pigeonRegistrar8 = pigeonRegistrar7.registrar;
                pigeonRegistrar8.getClass();
                if (!((InstanceManager) pigeonRegistrar8.instanceManager).containsInstance(pigeon_instanceArg4)) {
                    TextFormatter.format("missing-instance-error", "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.", "");
                } else {
                    MessageCodec codec4 = pigeonRegistrar8.getCodec();
                    BinaryMessenger binaryMessenger4 = (BinaryMessenger) pigeonRegistrar8.binaryMessenger;
                    new MessageChannel(binaryMessenger4, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec4, null).send(CollectionsKt.listOf(pigeon_instanceArg4, webViewArg2, requestArg2, responseArg), new ResultCallback(27, reply4));
                }
                return;
            // Cases 4 to 7 only cast the fields and pass them in order to a static helper on the
            // named Sentry class. Nothing is checked here.
            case 4:
                EnvelopeFileObserverIntegration.a((EnvelopeFileObserverIntegration) this.first, (IScopes) this.second, (SentryOptions) this.third, (String) this.fourth);
                return;
            case 5:
                ScreenshotEventProcessor.b((ScreenshotEventProcessor) this.first, (AtomicReference) this.second, (Activity) this.third, (CountDownLatch) this.fourth);
                return;
            case 6:
                FirstDrawDoneListener.b((Window) this.first, (Window.Callback) this.second, (Runnable) this.third, (BuildInfoProvider) this.fourth);
                return;
            case 7:
                ScreenshotUtils.a((View) this.first, (Canvas) this.second, (ILogger) this.third, (CountDownLatch) this.fourth);
                return;
            // Cases 8 and 9 cast the wrapper's callback field to a Camera2 CaptureCallback and
            // call it with session, request and the completed or partial result.
            case 8:
                ((CameraCaptureSession.CaptureCallback) ((CaptureCallbackWrapper) this.first).callback).onCaptureCompleted((CameraCaptureSession) this.second, (CaptureRequest) this.third, (TotalCaptureResult) this.fourth);
                return;
            case 9:
                ((CameraCaptureSession.CaptureCallback) ((CaptureCallbackWrapper) this.first).callback).onCaptureProgressed((CameraCaptureSession) this.second, (CaptureRequest) this.third, (CaptureResult) this.fourth);
                return;
            // Catches caseId 10 and any other unmatched value, and delivers onCaptureFailed with
            // the CaptureFailure held in fourth.
            default:
                ((CameraCaptureSession.CaptureCallback) ((CaptureCallbackWrapper) this.first).callback).onCaptureFailed((CameraCaptureSession) this.second, (CaptureRequest) this.third, (CaptureFailure) this.fourth);
                return;
        }
    }
}
