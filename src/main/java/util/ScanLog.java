package util;

import thermotrack.scan.BleScanLog;

import java.util.Date;
import java.util.Map;

/** BleScanLog under the names TaskRunnable uses; warn is inherited. */
public final class ScanLog extends BleScanLog {
    public static void error(String msg) {
        emitSystemEvent(msg);
    }

    public static void debugEvent(Map<String, Object> event) {
        emitScanEvent(event);
    }

    public static String formatTimestamp(Date date) {
        return isoTimestamp(date);
    }
}
