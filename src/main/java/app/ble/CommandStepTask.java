/*
 * Handles one scheduled step deadline for a backfill session, or forwards a deferred call to the
 * breadcrumbs integration. For kind 0 the task acts only if the session it was queued for is still
 * the running one in BackfillController's shared static state. If so, an unanswered config read is
 * recorded and the next read starts. An optional step is marked false and the chain moves to its
 * next step. A required step ends the session with a message about what the silence likely means.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;

import io.sentry.android.core.AppComponentsBreadcrumbsIntegration;

import util.TextFormatter;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Fires when a step's reply did not arrive in time (kind 0), or hands a deferred call to the breadcrumbs integration (kind 1). */
public final class CommandStepTask implements Runnable {
    public final int kind; // 0 = command timeout, 1 = breadcrumbs integration
    /**
     * Compared with BackfillController.sessionId, so a deadline queued for an earlier session does
     * nothing once a new session has started.
     */
    public final int sessionId;
    /**
     * Holds the step name as a String for kind 0 and the integration for kind 1; run casts it
     * according to kind.
     */
    public final Object payload;
    /**
     * For kind 0 this is used only in the retry message, in whole seconds, so 20000 shows as
     * "20s".
     */
    public final long timeoutMs;

    public CommandStepTask(long timeoutMs, String cmd, int sessionId) { this.kind = 0; this.sessionId = sessionId; this.payload = cmd; this.timeoutMs = timeoutMs; }
    public CommandStepTask(AppComponentsBreadcrumbsIntegration outer, long timeoutMs, int sessionId) { this.kind = 1; this.payload = outer; this.timeoutMs = timeoutMs; this.sessionId = sessionId; }

    @Override public final void run() {
        String cmd;
        String tail;
        switch (kind) {
            case 0:
                cmd = (String) payload;
                long timeoutMs = this.timeoutMs;
                // A stopped session or a newer session id means this deadline is stale, and the
                // whole kind 0 branch is skipped.
                if (BackfillController.running && sessionId == BackfillController.sessionId) {
                    if (cmd.startsWith("config-")) {
                        int index = BackfillController.configIndex;
                        // An index outside configItems yields null, so nothing is recorded, but
                        // the read sequence still advances below.
                        ConfigRead item = index >= 0 && index < BackfillController.configItems.size() ? BackfillController.configItems.get(index) : null;
                        if (item != null) {
                            // No answer to this read. Reads are advisory, so note it and move on.
                            BackfillController.values.put(item.name, "(no reply)");
                            BackfillController.unansweredKeys.add(Integer.valueOf(item.key));
                            BackfillController.emit(BackfillController.logEvent("info", "   " + item.name + " — no reply, skipping"));
                        }
                        BluetoothGatt g = BackfillController.gatt;
                        // With no GATT left the sequence cannot go on, so it emits a snapshot (2
                        // when configStep is 5, else 1) and finishes with no error.
                        if (g == null) { BackfillController.emitConfigSnapshot(BackfillController.configStep == 5 ? 2 : 1); BackfillController.finish(null); return; }
                        BackfillController.configIndex++;
                        BackfillController.readNextConfig(g); return;
                    }
                    // The verify, set and clock steps are optional: a missed reply is logged, not fatal.
                    switch (cmd) {
                        case "verify-batt": case "verify-rate": case "verify-adv": case "sync-time":
                        case "set-password": case "set-batt": case "set-rate": case "set-adv": break;
                        default:
                            // Any other step is required: explain what its silence most likely means and stop.
                            switch (cmd) {
                                case "notify-password": case "password":
                                    tail = " — the sensor never answered the unlock write on AA04.";
                                    break;
                                case "count": case "counter":
                                    // An empty current password also emits a password_needed
                                    // event, so the listener can ask for one before the session
                                    // ends.
                                    if (BackfillController.currentPassword().length() == 0) {
                                        BackfillController.emit(MapsKt.mapOf(new Pair("type", "bf"),
                                                new Pair("kind", "password_needed")));
                                        tail = " — the sensor accepted the subscription but never replied, which is what a password-locked sensor does. Try again with the sensor's connection password.";
                                    } else {
                                        tail = " — the sensor accepted the password and the subscription but still never replied.";
                                    }
                                    break;
                                case "scan-suspend": case "connect": case "reconnect":
                                    // If retryIfPossible returns true, a retry has taken over and
                                    // this deadline must not finish the session.
                                    if (BackfillController.retryIfPossible("No answer within " + (timeoutMs / 1000) + "s")) return;
                                    tail = TextFormatter.join(" — the sensor never accepted the connection after ",
                                            BackfillController.connectAttempts,
                                            " attempt(s). Many MK sensors are only connectable for a short window after a button press or magnet swipe.");
                                    break;
                                case "history":
                                    tail = " — the stream stopped part-way through.";
                                    break;
                                default:
                                    // Required steps without a known explanation get no extra text
                                    // after the step name.
                                    tail = "";
                                    break;
                            }
                            // For example, a silent "history" step ends with "Timed out waiting
                            // for: history — the stream stopped part-way through."
                            BackfillController.finish("Timed out waiting for: " + cmd + tail);
                            return;
                    }
                    BackfillController.emit(BackfillController.logEvent("error", "No reply to '" + cmd + "' — carrying on"));
                    // Records the missed optional step under a derived key: "sync-time" becomes
                    // "clock_synced", and "set-rate" becomes "set-rate_ok", with the value false.
                    BackfillController.values.put(cmd.equals("sync-time") ? "clock_synced" : cmd.concat("_ok"), Boolean.FALSE);
                    BluetoothGatt g2 = BackfillController.gatt;
                    if (g2 == null) { BackfillController.emitConfigSnapshot(BackfillController.configStep == 5 ? 2 : 1); BackfillController.finish(null); return; }
                    // Continues the optional chain as if the step had answered. Battery steps go
                    // to syncClock, rate steps to setAdvInterval, and adv steps to setBatteryMode.
                    // set-password finishes without error. Only sync-time can reach the default,
                    // which restarts the config reads at index 0 with configStep set to 5.
                    switch (cmd) {
                        case "verify-batt": case "set-batt": BackfillController.syncClock(g2); break;
                        case "verify-rate": case "set-rate": BackfillController.setAdvInterval(g2); break;
                        case "verify-adv": case "set-adv": BackfillController.setBatteryMode(g2); break;
                        case "set-password": BackfillController.finish(null); break;
                        default: BackfillController.configStep = 5; BackfillController.configIndex = 0; BackfillController.readNextConfig(g2); break;
                    }
                }
                break;
            default:
                // Kind 1 hands the stored integration, timeoutMs and sessionId to the
                // integration's static b method.
                AppComponentsBreadcrumbsIntegration.b((AppComponentsBreadcrumbsIntegration) payload, this.timeoutMs, sessionId);
                break;
        }
    }
}
