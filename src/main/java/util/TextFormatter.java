package util;

import webview.PigeonException;

/** Small string helpers and the pigeon error builder; text.TextFormatter and bridge.ErrorFactory reach it by extending it. */
public class TextFormatter {
    public static String concat(String a, String b) {
        return a + b;
    }

    public static String join(String before, int number, String after) {
        return before + number + after;
    }

    public static String formatNumber(int number, String prefix) {
        return prefix + number;
    }

    public static PigeonException newError(String code, String message, String details) {
        return new PigeonException(code, message, details);
    }
}
