// Stand-in for webview_flutter_android's pigeon reply lambdas (BasicMessageChannel.Reply): turns Dart's reply into a success or failure Outcome for the callback.
package webview.pigeon;

import channel.PigeonCallback;

import core.FailedOutcome;
import core.Outcome;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ReplyCallback implements PigeonCallback {
    public final Function1 callback;

    public ReplyCallback(int kind, Function1 callback) {
        this.callback = callback;
    }

    @Override
    public void onMessage(Object message) {
        // A reply of one entry is a success; an error triple of code, message and details, or no reply, is a failure.
        boolean ok = message instanceof List && ((List<?>) message).size() <= 1;
        callback.invoke(new Outcome(ok ? Unit.INSTANCE : new FailedOutcome()));
    }
}
