// Stand-in for webview_flutter_android's pigeon error: code, message and details.
package webview;

public class PigeonException extends RuntimeException {
    public final String code;
    public final Object details;

    public PigeonException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
