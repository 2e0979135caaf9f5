package bridge;

import util.TextFormatter;

/** The pigeon error builder under the name TaskRunnable uses. */
public final class ErrorFactory extends TextFormatter {
}
