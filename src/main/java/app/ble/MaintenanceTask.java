/*
 * Runnable whose kind picks one maintenance job: flushing the upload queue (0), clearing the
 * per-sensor caches (1), a watchdog tick (2), periodic status logging (3), a scan refresh (4), a
 * post-backfill silence check (5), or one of two library calls (6, 7). Jobs 0, 2, 3 and 4 catch
 * any exception and log it with a tag naming the job so it does not propagate out of the runnable;
 * kinds outside 0 to 7 do nothing.
 */
package app.ble;

import thermotrack.scan.BleScanLog;


import com.soltafen.BleScanService;

import io.sentry.android.core.internal.util.AndroidThreadChecker;
import io.sentry.android.ndk.SentryNdk;

import java.util.LinkedHashMap;

public final class MaintenanceTask implements Runnable {
    /**
     * Selects the job run by run(); the service constructor fixes it at 0, the upload flush.
     */
    public final int kind;

    public MaintenanceTask(int kind) {
        this.kind = kind;
    }

    private final void noop() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (kind == 0) {
            try {
                BleScanService.flushUploadQueue();
            } catch (Exception e) {
                BleScanLog.emitSystemEvent("EXECUTOR[native-upload] uncaught: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        } else if (kind != 1) {
            if (kind != 2) {
                if (kind != 3) {
                    if (kind != 4) {
                        if (kind != 5) {
                            if (kind != 6) {
                                if (kind != 7) {
                                    return;
                                }
                                SentryNdk.a();
                                return;
                            }
                            AndroidThreadChecker.a();
                            return;
                        }
                        // Fires only when no backfill session is active and the newest data is
                        // more than 85 000 ms old.
                        if (!BleScanService.backfillActive && BleScanLog.freshSilenceMillis(System.currentTimeMillis()) > 85000L) {
                            BleScanLog.logLine("[BACKFILL] no fresh data 90s after the post-session restart" + (!BleScanService.screenInteractive ? " (screen off) — scans look suppressed; waking the screen to recover them" : " — sensors may be out of range"));
                            // With the screen off the screen is woken; with it on, the message is
                            // only logged.
                            if (!BleScanService.screenInteractive) {
                                BleScanLog.wakeScreen("post-backfill suppression");
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    try {
                        BleScanLog.refreshScan();
                    } catch (Exception e) {
                        BleScanLog.emitSystemEvent("EXECUTOR[scan-refresh] uncaught: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                    return;
                }
                try {
                    BleScanLog.logPeriodicStatus();
                } catch (Exception e) {
                    BleScanLog.emitSystemEvent("EXECUTOR[periodic] uncaught: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                }
                return;
            }
            try {
                BleScanLog.runWatchdogTick();
            } catch (Exception e) {
                BleScanLog.emitSystemEvent("EXECUTOR[watchdog] uncaught: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        } else {
            // Five caches are cleared without a lock; only pendingResultsMap is cleared while
            // holding its own monitor, so code synchronizing on it sees it either full or empty.
            BleScanService.lastReadings.clear();
            BleScanService.lastCounters.clear();
            BleScanService.lastRssi.clear();
            BleScanService.lastSeen.clear();
            BleScanService.lastUploads.clear();
            LinkedHashMap pendingResults = BleScanService.pendingResultsMap;
            synchronized (pendingResults) {
                pendingResults.clear();
            }
        }
    }

    /**
     * The service argument is ignored; this constructor always builds the upload-flush job.
     */
    public MaintenanceTask(BleScanService service) {
        this.kind = 0;
    }
}
