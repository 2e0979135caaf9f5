// Stand-in for a plug-in's MethodChannel.Result wrapper: answers on the main thread, as the reply envelope [result] or [code, message, details] (null: not implemented).
package plugin;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import messaging.ResultCallback;

public class MethodResultWrapper implements ResultCallback, ReplySink {
    public final MessageReply reply;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MethodResultWrapper(MessageReply reply) {
        this.reply = reply;
    }

    @Override
    public void success(Object result) {
        handler.post(() -> reply.reply(Collections.singletonList(result)));
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        handler.post(() -> reply.reply(Arrays.asList(errorCode, errorMessage, errorDetails)));
    }

    @Override
    public void notImplemented() {
        handler.post(() -> reply.reply(null));
    }
}
