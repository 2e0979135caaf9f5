// Stand-in for Flutter's MethodChannel.Result: the one answer to a method call.
package channel;

public interface MethodReply {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
