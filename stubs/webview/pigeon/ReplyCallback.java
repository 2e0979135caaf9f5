// Stand-in for webview_flutter_android's pigeon reply lambdas (BasicMessageChannel.Reply): turns Dart's reply into a success or failure Outcome for the callback.
package webview.pigeon;

import channel.PigeonCallback;

import core.FailedOutcome;
import core.Outcome;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import webview.PigeonException;

public class ReplyCallback implements PigeonCallback {
    public final int kind;
    public final Function1 callback;

    public ReplyCallback(int kind, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onMessage(Object message) {
        Object result;
        if (message instanceof List) {
            // A reply longer than one entry is an error triple of code, message and details.
            List<?> reply = (List<?>) message;
            result = reply.size() > 1
                    ? new FailedOutcome(new PigeonException((String) reply.get(0), (String) reply.get(1), reply.get(2)))
                    : Unit.INSTANCE;
        } else {
            result = new FailedOutcome(new PigeonException("channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android." + channel() + "'.", ""));
        }
        callback.invoke(new Outcome(result));
    }

    // The channel each kind answers for, as its callers send them.
    private String channel() {
        return switch (kind) {
            case 1 -> "WebViewClient.onReceivedClientCertRequest";
            case 2 -> "WebViewClient.requestLoading";
            case 4 -> "WebViewClient.onReceivedRequestError";
            case 7 -> "WebViewClient.onFormResubmission";
            case 8 -> "WebViewClient.onReceivedSslError";
            case 11 -> "JavaScriptChannel.postMessage";
            default -> "WebViewClient.onReceivedHttpError";
        };
    }
}
