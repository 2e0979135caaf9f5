package text;

import webview.PigeonException;

public final class TextFormatter extends util.TextFormatter {
    public static PigeonException format(String code, String message, String details) {
        return newError(code, message, details);
    }
}
