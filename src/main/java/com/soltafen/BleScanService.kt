/*
 * Runs a foreground Android service that keeps a BLE scan for sensor advertisements running,
 * reports gateway status and uploads queued JSON records. onCreate sets up the notification
 * channel, the foreground notification, a partial wake lock, a screen and power receiver, a
 * battery snapshot, the app version and the stored token, then schedules periodic tasks on two
 * single-thread executors. startScanning registers one filter twice: once with a batched
 * PendingIntent aimed at BleScanReceiver, and once with an immediate callback. stopScanning
 * unregisters both and clears the scanner. State that other components read or write lives as
 * static fields in the companion object, so counters, caches, queues and timestamps outlive any
 * one service instance.
 */
package com.soltafen

import app.ble.MaintenanceTask
import app.ble.TaskRunnable
import app.ble.ScanResultCallback
import app.ble.ScanTask
import compat.PlatformApi
import thermotrack.scan.BleScanLog
import app.runtime.ScreenStateReceiver
import session.SessionState
import startup.AppBootstrap

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelUuid
import android.os.PowerManager
import android.provider.Settings

import org.json.JSONException
import org.json.JSONObject

import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class BleScanService : Service() {

    /**
     * Process-wide state that stays populated across service restarts in the same process, so
     * anything meant to cover a single scan session is cleared explicitly in startScanning.
     */
    companion object {

        /**
         * Set true at the start of onCreate and false at the start of onDestroy.
         */
        @Volatile
        var serviceRunning: Boolean = false

        @JvmField
        val displayNames = ConcurrentHashMap<String, String>()

        // ── Local upload queue ────────────────────────────────────────────
        @JvmField
        val uploadQueue = ConcurrentLinkedQueue<String>()
        /**
         * In this class it is read only where flushUploadQueue decides whether to clear
         * uploadBackpressure.
         */
        const val MAX_QUEUE_SIZE = 1000
        /**
         * Upper bound on the records one flushUploadQueue call takes off uploadQueue; fewer are
         * taken when the queue runs dry.
         */
        const val BATCH_SIZE = 50

        val averageSamples = ArrayDeque<Any>()
        val scanSamples = ArrayDeque<Any>()
        val rangeSamples = ArrayDeque<Any>()

        /**
         * startScanning clears this inside synchronized(pendingResultsMap), so other code touching
         * it should lock the same map; LinkedHashMap keeps insertion order.
         */
        @JvmField
        val pendingResultsMap = LinkedHashMap<String, Any>()

        /**
         * Cleared by flushUploadQueue, with a recovery log line, once uploadQueue holds fewer than
         * MAX_QUEUE_SIZE records.
         */
        @JvmField
        @Volatile var uploadBackpressure: Boolean = false

        @Volatile var scanCycleCount: Int = 0
        // Set while a backfill session owns the radio; scan restarts are skipped.
        @JvmField
        @Volatile var backfillActive: Boolean = false

        /**
         * Reset to zero by each startScanning and logged by stopScanning, so it covers one scan
         * session; piPacketCount below works the same way.
         */
        @Volatile
        @JvmField
        var callbackPacketCount: Int = 0

        @Volatile
        @JvmField
        var piPacketCount: Int = 0

        /**
         * Set when sendHeartbeat skips for lack of a token and cleared whenever a token is
         * present, so the skip is logged once per token-less stretch.
         */
        @Volatile
        var authMissingLogged: Boolean = false

        /**
         * Counts consecutive successful heartbeats; any non-2xx result, including -1 from
         * httpPost, resets it to zero.
         */
        @Volatile
        var heartbeatStreak: Int = 0

        /**
         * Records sent since the last upload summary; flushUploadQueue adds each batch's successes
         * and zeroes it after logging a summary.
         */
        @Volatile
        var uploadSentCount: Int = 0

        /**
         * Starts at 0, so the first flush that finds records always logs a summary, because now
         * minus 0 exceeds five minutes.
         */
        @Volatile
        var lastUploadSummaryTime: Long = 0L

        @JvmField
        var sessionState: SessionState? = null

        /**
         * Epoch milliseconds of the latest advertising packet; 0 means none yet, and sendHeartbeat
         * sends that case as JSON null.
         */
        @Volatile
        @JvmField
        var lastAdvertisingPacketTime: Long = 0

        /**
         * Epoch milliseconds of the latest sensor packet; it gates the lock-screen notification
         * within a 60 s window and the ACTIVE heartbeat status within the STALE_THRESHOLD_MS
         * window.
         */
        @Volatile
        @JvmField
        var lastSensorPacketTime: Long = 0

        // ── Diagnostics ───────────────────────────────────────────────────
        @Volatile
        var sessionStartedAt: Long = 0L

        /**
         * Stamped at the top of startScanning, before the adapter check, so it moves even when
         * scanning cannot start.
         */
        @Volatile
        @JvmField
        var lastScanStartTime: Long = 0L

        @Volatile
        var lastScanStopTime: Long = 0L

        @Volatile
        @JvmField
        var lastWatchdogCheckTime: Long = 0L

        @Volatile
        var lastSyncTime: Long = 0L

        /**
         * This counter and the packet counters below are reset to zero each time startScanning
         * obtains a scanner.
         */
        @Volatile
        var droppedPacketCount: Int = 0

        @Volatile
        @JvmField
        var duplicatePacketCount: Int = 0

        @Volatile
        var invalidPacketCount: Int = 0

        @Volatile
        @JvmField
        var queuedPacketCount: Int = 0

        /**
         * Both startScanning and stopScanning set this back to false.
         */
        @Volatile
        @JvmField
        var scanPaused: Boolean = false

        /**
         * Chooses the [FG] or [BG] tag prefixed to this class's log lines.
         */
        @Volatile
        @JvmField
        var inForeground: Boolean = false

        /**
         * Holds true until onCreate reads PowerManager.isInteractive.
         */
        @Volatile
        @JvmField
        var screenInteractive: Boolean = true

        // ── Notification ──────────────────────────────────────────────────
        @Volatile
        @JvmField
        var notificationText: String = "BLE Scanner running…"

        @Volatile
        var lastRestartTime: Long = 0L

        /**
         * Bearer token for heartbeats. onCreate fills it from the jwt_token preference only when
         * it is still null or empty, so a token set earlier in the process wins.
         */
        @Volatile
        var authToken: String? = null

        /**
         * Loaded from preferences in onCreate; buildNotification shows notificationText on the
         * lock screen only when this is true.
         */
        @Volatile
        var showLockedStatus: Boolean = false

        var powerNotificationFlag: Boolean = false

        // ── HTTP POST helper — call only from background threads ──
        @JvmStatic
        fun httpPost(urlStr: String, body: String, token: String? = null): Int {
            // Sends the body as UTF-8 JSON and returns the HTTP status. It returns -1 when any
            // exception occurs, such as a connect or read exceeding the 10-second timeouts. The
            // Authorization header is added only for a non-empty token.
            return try {
                val conn = URL(urlStr).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Accept", "application/json")
                if (!token.isNullOrEmpty()) conn.setRequestProperty("Authorization", "Bearer $token")
                conn.doOutput = true
                conn.connectTimeout = 10_000
                conn.readTimeout = 10_000
                val bytes = body.toByteArray(Charsets.UTF_8)
                // Fixed-length mode streams the body without buffering it, and needs the byte
                // count rather than the character count, since multibyte characters add bytes.
                conn.setFixedLengthStreamingMode(bytes.size)
                conn.outputStream.use { it.write(bytes) }
                // Reading responseCode sends the request and waits for the status line.
                val code = conn.responseCode
                conn.disconnect()
                code
            } catch (e: Exception) {
                BleScanLog.log("httpPost error: ${e.javaClass.simpleName}: ${e.message}")
                -1
            }
        }

        // ── Upload worker — drains up to BATCH_SIZE records from uploadQueue ──
        // 2xx → sent. 4xx → record discarded. Anything else → record re-queued;
        // after 3 failures in a row the rest of the batch is re-queued as well.
        @JvmStatic
        fun flushUploadQueue() {
            // Re-queued records go to the tail of uploadQueue, behind anything offered meanwhile,
            // so record order is not kept across retries.
            val tag = if (inForeground) "[FG]" else "[BG]"
            if (uploadQueue.isEmpty()) return
            val batch = ArrayList<String>(BATCH_SIZE)
            // Polls exactly BATCH_SIZE times and skips the nulls an empty queue returns; with 7
            // queued records, the batch holds 7.
            for (n in 0 until BATCH_SIZE) {
                val record = uploadQueue.poll()
                if (record != null) batch.add(record)
            }
            val iterator = batch.iterator()
            var index = 0
            var sent = 0
            var failed = 0
            var consecutiveFailures = 0
            var discarded = 0
            var deferred = 0
            while (iterator.hasNext()) {
                // index counts the records already taken from the iterator, so after this
                // increment batch[index] is the next untried record.
                index++
                val record = iterator.next()
                val code = httpPost(System.getProperty("sensorhub.api", "https://api.sensorhub.example") + "/rpc/thermodata", record, null)
                if (code in 200..299) {
                    sent++
                } else if (code < 400 || code >= 500) {
                    uploadQueue.offer(record)
                    failed++
                    consecutiveFailures++
                    if (consecutiveFailures >= 3) {
                        // Example: in a batch of 5, records 1 to 3 each return 503; at index 3 the
                        // loop re-queues batch[3] and batch[4], leaving failed at 3 and deferred
                        // at 2.
                        while (index < batch.size) {
                            uploadQueue.offer(batch[index])
                            deferred++
                            index++
                        }
                        break
                    }
                    // Skips the reset below so that failures count as consecutive; a success or a
                    // discard resets the run to zero.
                    continue
                } else {
                    discarded++
                    BleScanLog.log("$tag NATIVE UPLOAD discard (HTTP $code): ${record.take(120)}")
                }
                consecutiveFailures = 0
            }
            // Checked after every flush, so the flag clears as soon as the queue drops under the
            // limit.
            if (uploadBackpressure && uploadQueue.size < MAX_QUEUE_SIZE) {
                uploadBackpressure = false
                BleScanLog.log("$tag UPLOAD QUEUE recovered (${uploadQueue.size} queued)")
            }
            uploadSentCount += sent
            val now = System.currentTimeMillis()
            // A quiet flush (no failure, no discard, under five minutes since the last summary)
            // logs nothing and leaves uploadSentCount accumulating.
            if (failed <= 0 && discarded <= 0 && now - lastUploadSummaryTime < 300_000L) {
                return
            }
            BleScanLog.log(
                "$tag NATIVE UPLOAD — sent:$uploadSentCount (since last summary)  discarded:$discarded  failed:$failed" +
                (if (deferred > 0) "  deferred:$deferred (network down)" else "") +
                "  queue:${uploadQueue.size}"
            )
            lastUploadSummaryTime = now
            uploadSentCount = 0
        }

        @Volatile var readingCount : Int = 0
        @Volatile var lastReading : Double = 0.0
        @Volatile var minReading : Double = 0.0
        @Volatile var maxReading : Double = 0.0
        @Volatile var averageReading : Double = 0.0
        @JvmField
        @Volatile var batteryPercent: Int = 0
        @JvmField
        @Volatile var powerConnected: Int = 0          // 1=charging or full, 0=otherwise

        @JvmField
        val lastSeen  = mutableMapOf<String, Any>()
        @JvmField
        val lastUploads  = mutableMapOf<String, Any>()
        @JvmField
        val lastRssi  = mutableMapOf<String, Any>()
        @JvmField
        val lastCounters  = mutableMapOf<String, Any>()
        @JvmField
        val lastReadings  = mutableMapOf<String, Any>()
        val sensorStateCache = ConcurrentHashMap<String, Any>()
        val sensorConfigCache = ConcurrentHashMap<String, Any>()

        /**
         * Held weakly so this static field does not keep a destroyed service from being collected;
         * set in onCreate.
         */
        @JvmStatic
        var serviceInstance: WeakReference<BleScanService>? = null

        @Volatile
        var bufferRedirected = false

        // ── Notification ID ───────────────────────────────────────────────
        private const val NOTIF_ID = 889
        // A sensor packet newer than this marks the scanner as ACTIVE.
        private const val STALE_THRESHOLD_MS = 120_000L

        @JvmField
        val serviceUuid: ParcelUuid =
            ParcelUuid.fromString("0000ea01-0000-1000-8000-00805f9b34fb")
        @JvmField
        val mainHandler = Handler(Looper.getMainLooper())
        /**
         * Its HandlerThread starts when the companion object is first initialized, and runs apart
         * from the main looper.
         */
        val scanHandler = Handler(android.os.HandlerThread("scanHandler").apply { start() }.looper)

        // ── Scan pipeline state (TaskRunnable kind 1) ─────────────────────
        @JvmField @Volatile var callbackPacketsWindow: Int = 0
        @JvmField @Volatile var watchdogMisses: Int = 0
        @JvmField @Volatile var restartAttempts: Int = 0
        @JvmField @Volatile var debugEnabled: Boolean = false
        @JvmField val lastPacketNanos = ConcurrentHashMap<String, Long>()
        @JvmField val readingTimes = ConcurrentHashMap<String, Long>()
        @JvmField val readingStates = ConcurrentHashMap<String, String>()
        @JvmField val queuedMinutes = ConcurrentHashMap<String, Long>()
        // Holds null motion states, which a ConcurrentHashMap refuses.
        @JvmField val queuedMotionStates: MutableMap<String, String?> = java.util.Collections.synchronizedMap(HashMap())
        @JvmField val historyMinutes = ConcurrentHashMap<String, Long>()
        // Per upper-case MAC, the last 120 (ts, temp, hum) samples; each deque is locked while used.
        @JvmField val historyBuffers = ConcurrentHashMap<String, ArrayDeque<Triple<Long, Double, Double>>>()
        // Guard with synchronized(cycleCounts).
        @JvmField val cycleCounts = HashMap<String, Int>()

        // ── Position and time zone, set by updateGps / setTzIndex ─────────
        @JvmField @Volatile var latitude: Double = 0.0
        @JvmField @Volatile var longitude: Double = 0.0
        @JvmField @Volatile var accuracy: Double = 0.0
        @JvmField @Volatile var speed: Double = 0.0
        @JvmField @Volatile var odometer: Long = 0L
        @JvmField @Volatile var tzIndex: Int = 0

        // ── Buffers the app polls while no event sink is attached ─────────
        // sessionEvents and nativeLogs: guard with synchronized on the list.
        @JvmField val sessionEvents = ArrayList<Map<String, Any?>>()
        @JvmField @Volatile var sessionEventsPending: Boolean = false
        @JvmField val pendingEvents = ConcurrentLinkedQueue<Map<String, Any?>>()
        @JvmField val nativeLogs = ArrayList<String>()
    }

    // ──────────────────────────────────────────────────────────────────────
    // Executors (background threads for network I/O and scan restarts)
    // ──────────────────────────────────────────────────────────────────────
    val uploadExecutor = java.util.concurrent.Executors.newSingleThreadScheduledExecutor()
    /**
     * Each scheduler here and uploadExecutor above has a single thread, so a long task delays the
     * others on the same executor; uploadExecutor also runs the restart tasks from
     * scheduleRestart.
     */
    val heartbeatExecutor = java.util.concurrent.Executors.newSingleThreadScheduledExecutor()

    /**
     * Registered in onCreate for screen on/off and power connect/disconnect broadcasts, and
     * unregistered in onDestroy.
     */
    val screenReceiver = ScreenStateReceiver(this, 1)
    /**
     * The same instance goes to startScan and stopScan, because the platform matches a callback
     * registration by object.
     */
    @JvmField
    val scanCallback   = ScanResultCallback()

    /**
     * Non-null once startScanning has obtained a scanner; onStartCommand uses null to decide
     * whether to start, and stopScanning sets it back to null.
     */
    @JvmField
    var bleScanner: BluetoothLeScanner? = null
    /**
     * Kept so that stopScanning can pass the same PendingIntent to stopScan.
     */
    @JvmField
    var scanPendingIntent: PendingIntent? = null
    var wakeLock: PowerManager.WakeLock? = null
    /**
     * Formatted in onCreate as versionName+versionCode, or left empty if the package lookup fails;
     * sent with each heartbeat.
     */
    var appVersion: String = ""


    // ──────────────────────────────────────────────────────────────────────
    // Notification builder
    // ──────────────────────────────────────────────────────────────────────

    fun buildNotification(): Notification {
        // Locked mode needs a token, the show_locked_status setting and a sensor packet in the
        // last 60 s; for example, a packet 45 s old qualifies, while one 61 s old falls back to
        // the generic text.
        val isLocked = !authToken.isNullOrEmpty() &&
                showLockedStatus &&
                lastSensorPacketTime > 0L &&
                (System.currentTimeMillis() - lastSensorPacketTime) <= 60_000L

        val builder = PlatformApi.newNotificationBuilder(this)
            .setContentTitle("sensorhub.example")
            .setContentText(if (isLocked) notificationText else "BLE Scanner running…")
            .setSmallIcon(R.drawable.ic_notification)
            .setOngoing(true)

        // Locked mode shows the full status text on the lock screen; otherwise VISIBILITY_SECRET
        // hides the notification there.
        if (isLocked) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC)
            builder.setStyle(Notification.BigTextStyle().bigText(notificationText))
        } else {
            builder.setVisibility(Notification.VISIBILITY_SECRET)
        }

        return builder.build()
    }

    fun updateNotification() {
        // Reposting under NOTIF_ID replaces the foreground notification in place; exceptions are
        // swallowed so that a failed refresh does not reach the caller.
        try {
            val nm = getSystemService(NotificationManager::class.java)
            nm?.notify(NOTIF_ID, buildNotification())
        } catch (e: Exception) {}
    }

    // ──────────────────────────────────────────────────────────────────────
    // Heartbeat
    // ──────────────────────────────────────────────────────────────────────

    @Throws(JSONException::class)
    fun sendHeartbeat() {
        // Posts a status JSON with the token when one exists; without a token it logs the skip
        // once and returns. JSONObject.put can throw JSONException, which is why the method
        // declares it.
        val tag = if (inForeground) "[FG]" else "[BG]"
        val token = authToken
        if (!token.isNullOrEmpty()) {
            authMissingLogged = false
            // Refreshes batteryPercent and powerConnected for the success log line; the payload
            // itself carries no battery fields.
            updateBatteryStatus()
            // Falls back to an empty string when the ID is unavailable.
            val androidId = Settings.Secure.getString(contentResolver, "android_id") ?: ""
            val lastAdvertising: Any = if (lastAdvertisingPacketTime > 0L) {
                BleScanLog.isoTimestamp(Date(lastAdvertisingPacketTime))
            } else {
                JSONObject.NULL
            }
            val lastSensor: Any = if (lastSensorPacketTime > 0L) {
                BleScanLog.isoTimestamp(Date(lastSensorPacketTime))
            } else {
                JSONObject.NULL
            }
            val payload = JSONObject()
            payload.put("unique_id", androidId)
            payload.put("phone_model", Build.MODEL)
            payload.put("phone_id", Build.DEVICE)
            var adapter: BluetoothAdapter? = null
            // A failure to get the adapter is treated the same as Bluetooth being off.
            try {
                adapter = getSystemService(BluetoothManager::class.java)?.adapter
            } catch (e: Exception) {}
            // Status order: a missing or disabled adapter gives BLE OFF; an enabled adapter with
            // no scanner gives BLE IDLE; otherwise ACTIVE if a sensor packet arrived within
            // STALE_THRESHOLD_MS, else SCANNING. For example, a packet 90 s old gives ACTIVE and
            // one 150 s old gives SCANNING.
            val bleStatus = if (adapter != null && adapter.isEnabled) {
                if (bleScanner == null) {
                    "BLE IDLE"
                } else {
                    val now = System.currentTimeMillis()
                    if (lastSensorPacketTime > 0L && now - lastSensorPacketTime <= STALE_THRESHOLD_MS) "ACTIVE" else "SCANNING"
                }
            } else {
                "BLE OFF"
            }
            payload.put("ble_status", bleStatus)
            payload.put("last_advertising_packet", lastAdvertising)
            payload.put("last_sensor_packet", lastSensor)
            payload.put("application_version", appVersion)
            val body = payload.toString()
            val code = httpPost(System.getProperty("sensorhub.api", "https://api.sensorhub.example") + "/rpc/thermo_gateway", body, token)
            if (code in 200..299) {
                heartbeatStreak++
                if (heartbeatStreak == 1 || heartbeatStreak % 5 == 0) {
                    BleScanLog.log(
                        "$tag NATIVE HEARTBEAT OK ($code)  battery:$batteryPercent%  power:$powerConnected  (streak:$heartbeatStreak)"
                    )
                }
            } else {
                heartbeatStreak = 0
                // Logs at most the first 120 characters of the payload.
                BleScanLog.log("$tag NATIVE HEARTBEAT failed ($code)  payload:${body.take(120)}")
            }
        } else if (!authMissingLogged) {
            authMissingLogged = true
            BleScanLog.log("$tag NATIVE HEARTBEAT skipped — no auth token; silent until login")
        }
    }

    // ──────────────────────────────────────────────────────────────────────
    // Scanning
    // ──────────────────────────────────────────────────────────────────────

    fun restartScanning() {
        // Blocks the calling thread for the three-second gap between stop and start, so it belongs
        // off the main thread; an exception from either step, including an interrupt during the
        // sleep, is reported as a system event.
        try {
            stopScanning()
            Thread.sleep(3000L)
            startScanning()
        } catch (e: Exception) {
            BleScanLog.emitSystemEvent("restartScanBlocking error: ${e.javaClass.simpleName}: ${e.message}")
        }
    }

    fun scheduleRestart(reason: String) {
        // While a backfill session holds the radio, restart requests are dropped, not deferred.
        if (backfillActive) {
            BleScanLog.emitSystemEvent("scheduleRestart[$reason] — skipped, a backfill session owns the radio")
            return
        }
        // Queued on uploadExecutor, so the task waits behind any upload or maintenance work
        // running on that thread.
        uploadExecutor.submit(TaskRunnable(0, reason, this))
    }

    fun startScanning() {
        lastScanStartTime = System.currentTimeMillis()
        val tag = if (inForeground) "[FG]" else "[BG]"
        val adapter = getSystemService(BluetoothManager::class.java)?.adapter
        // When the adapter is missing or off, control falls through to the final event, leaving
        // bleScanner and the counters unchanged.
        if (adapter != null && adapter.isEnabled) {
            bleScanner = adapter.bluetoothLeScanner
            if (bleScanner == null) {
                BleScanLog.emitSystemEvent("$tag startScanning — BLE scanner null")
                return
            }
            // The counters are reset only after a scanner is obtained, so a failed start keeps the
            // previous session's numbers.
            callbackPacketCount = 0
            piPacketCount = 0
            droppedPacketCount = 0
            duplicatePacketCount = 0
            invalidPacketCount = 0
            queuedPacketCount = 0
            synchronized(pendingResultsMap) {
                pendingResultsMap.clear()
            }
            // Batched results are delivered to BleScanReceiver through the PendingIntent.
            val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(5000L)
                .build()
            // An explicit receiver with a fixed action. Request code 1 with FLAG_UPDATE_CURRENT
            // reuses one PendingIntent across restarts, and FLAG_MUTABLE lets the system attach
            // the scan results as extras.
            val intent = Intent(this, BleScanReceiver::class.java)
            intent.action = "com.soltafen.BLE_SCAN_RESULT"
            scanPendingIntent = PendingIntent.getBroadcast(
                this,
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            // Matches advertisements that carry service data under serviceUuid; the null data
            // argument lets any payload match.
            val filter = ScanFilter.Builder().setServiceData(serviceUuid, null).build()
            // Each registration is tried on its own, so a failure in one is logged without
            // stopping the other.
            try {
                bleScanner!!.startScan(listOf(filter), settings, scanPendingIntent!!)
                BleScanLog.log("$tag startScanning — PendingIntent registered (LOW_LATENCY, reportDelay=5s)")
            } catch (e: Exception) {
                BleScanLog.log(
                    "$tag startScanning — PendingIntent startScan FAILED: ${e.javaClass.simpleName}: ${e.message}"
                )
            }
            // The second registration has no report delay, so scanCallback receives each result as
            // it arrives.
            val callbackSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()
            try {
                bleScanner!!.startScan(listOf(filter), callbackSettings, scanCallback)
                BleScanLog.log("$tag startScanning — ScanCallback registered (LOW_LATENCY, sensor filter)")
            } catch (e: Exception) {
                BleScanLog.log(
                    "$tag startScanning — ScanCallback startScan FAILED: ${e.javaClass.simpleName}: ${e.message}" +
                    " — PendingIntent may still deliver"
                )
            }
            // scanPaused is cleared and "started" is emitted even if both startScan calls failed.
            scanPaused = false
            BleScanLog.emitScanEvent(mapOf("type" to "started"))
            return
        }
        BleScanLog.emitSystemEvent("$tag startScanning — BT adapter off")
    }

    fun stopScanning() {
        // Logs the session's packet counts before the next startScanning clears them.
        BleScanLog.emitSystemEvent(
            (if (inForeground) "[FG]" else "[BG]") +
            " stopScanning — callback_pkts: $callbackPacketCount  pi_pkts: $piPacketCount"
        )
        // Each stopScan sits in its own try, so an exception from one does not skip the other.
        try {
            bleScanner?.stopScan(scanCallback)
        } catch (e: Exception) {}
        try {
            val pendingIntent = scanPendingIntent
            if (pendingIntent != null) {
                bleScanner?.stopScan(pendingIntent)
            }
        } catch (e: Exception) {}
        scanPaused = false
        // Clearing these lets onStartCommand start a fresh scan next time.
        bleScanner = null
        scanPendingIntent = null
        mainHandler.post(MaintenanceTask(1))
    }

    // ── Battery & power snapshot ─────────────────────────────────────────
    fun updateBatteryStatus() {
        // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything; a null result leaves level and scale at -1 and the percentage at
        // 0.
        val intent = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = intent?.getIntExtra("level", -1) ?: -1
        val scale = intent?.getIntExtra("scale", -1) ?: -1
        // Integer division truncates: level 37 of scale 50 gives 74, and level 1 of scale 3 gives
        // 33.
        batteryPercent = if (level >= 0 && scale > 0) level * 100 / scale else 0
        val status = intent?.getIntExtra("status", -1) ?: -1
        // Only charging or full counts as connected; discharging, not charging and unknown all
        // give 0.
        powerConnected = if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) 1 else 0
    }

    // ──────────────────────────────────────────────────────────────────────
    // Service lifecycle
    // ──────────────────────────────────────────────────────────────────────

    override fun onCreate() {
        super.onCreate()
        // Published first so that tasks and receivers can reach this instance.
        serviceInstance = WeakReference(this)
        serviceRunning = true

        AppBootstrap.initialize()

        // ── Notification channel ──────────────────────────────────────────
        val channel = PlatformApi.newNotificationChannel()
        PlatformApi.configureChannel(channel)
        PlatformApi.configureChannelVisibility(channel)
        // The channel must exist before startForeground posts the notification that uses it.
        val mgr = getSystemService(NotificationManager::class.java)
        mgr.createNotificationChannel(channel)

        // ── Foreground service ────────────────────────────────────────────
        try {
            // If BLE permissions are missing, startForeground throws SecurityException, and
            // onCreate stops the service before it takes the wake lock, registers the receiver or
            // schedules any task.
            startForeground(NOTIF_ID, buildNotification())
        } catch (e: SecurityException) {
            BleScanLog.emitSystemEvent("[ERROR] Cannot start foreground service — BLE permissions not granted: ${e.message}")
            stopSelf()
            return
        }

        // ── WakeLock ──────────────────────────────────────────────────────
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running with the screen off; it is acquired without a
        // timeout and released in onDestroy.
        wakeLock = pm.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "sensorhub:BleScanner"
        ).also { it.acquire() }

        // ── Screen / power state receiver ─────────────────────────────────
        screenInteractive = pm.isInteractive
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        registerReceiver(screenReceiver, filter)

        // ── Battery & power initial snapshot ────────────────────────────
        updateBatteryStatus()

        // Example: versionName 2.4.1 with code 57 gives 2.4.1+57; API 28 and up read
        // longVersionCode.
        appVersion = try {
            val pkg = packageManager.getPackageInfo(packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                "${pkg.versionName}+${pkg.longVersionCode}"
            } else {
                @Suppress("DEPRECATION")
                "${pkg.versionName}+${pkg.versionCode}"
            }
        } catch (e: Exception) { "" }

        val prefs = getSharedPreferences("thermotrack_prefs", Context.MODE_PRIVATE)
        // The default is empty, not null, so a missing preference still reads as no token.
        if (authToken.isNullOrEmpty()) {
            authToken = prefs.getString("jwt_token", "")
        }

        showLockedStatus = prefs.getBoolean("show_locked_status", false)

        val androidVersion = Build.VERSION.RELEASE
        val apiLevel       = Build.VERSION.SDK_INT
        BleScanLog.emitSystemEvent(
            "[BG] BleScanService onCreate — Android $androidVersion (API $apiLevel)" +
            "  wakeLock: ${wakeLock?.isHeld}" +
            "  battery: ${batteryPercent}%  power: $powerConnected"
        )

        // ── Periodic tasks ────────────────────────────────────────────────
        uploadExecutor.scheduleAtFixedRate(MaintenanceTask(2), 60, 60, TimeUnit.SECONDS)
        // uploadExecutor's one thread runs MaintenanceTask(3) every 5 s, MaintenanceTask(2) every
        // 60 s, MaintenanceTask(4) every 8 min and ScanTask 0 every 30 s, each first firing after
        // one period.
        uploadExecutor.scheduleAtFixedRate(MaintenanceTask(3), 5, 5, TimeUnit.SECONDS)
        uploadExecutor.scheduleAtFixedRate(MaintenanceTask(4), 8, 8, TimeUnit.MINUTES)
        uploadExecutor.scheduleAtFixedRate(ScanTask(this, 0), 30, 30, TimeUnit.SECONDS)

        // Runs MaintenanceTask(this) every 30 s, ScanTask 1 every 120 s, and ScanTask 2 once after
        // 10 s; scheduleAtFixedRate stops repeating a task once one of its runs throws.
        heartbeatExecutor.scheduleAtFixedRate(MaintenanceTask(this), 30, 30, TimeUnit.SECONDS)
        heartbeatExecutor.scheduleAtFixedRate(ScanTask(this, 1), 120, 120, TimeUnit.SECONDS)
        heartbeatExecutor.schedule(ScanTask(this, 2), 10, TimeUnit.SECONDS)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The BLE_STOP action stops scanning and the service, and returns START_NOT_STICKY so the
        // system does not recreate it.
        val tag = if (inForeground) "[FG]" else "[BG]"
        if (intent?.action == "com.soltafen.BLE_STOP") {
            BleScanLog.emitSystemEvent("$tag onStartCommand ACTION_STOP — shutting down")
            stopScanning()
            stopSelf()
            return START_NOT_STICKY
        }
        // Skips the start when a scanner is already held, so repeated start commands do not
        // register the scan twice.
        if (bleScanner == null) {
            BleScanLog.emitSystemEvent("$tag onStartCommand — scanner null, calling startScanning()")
            startScanning()
        } else {
            BleScanLog.emitSystemEvent("$tag onStartCommand — scanner already running, no-op")
        }
        // START_STICKY asks the system to recreate the service after a kill; the recreated service
        // gets a null intent, which takes the start path.
        return START_STICKY
    }

    override fun onDestroy() {
        val tag = if (inForeground) "[FG]" else "[BG]"
        BleScanLog.emitSystemEvent("$tag BleScanService onDestroy")
        serviceRunning = false

        // Wrapped because an early return from onCreate leaves the receiver unregistered, and
        // unregistering it then throws IllegalArgumentException.
        try { unregisterReceiver(screenReceiver) } catch (e: Exception) {}
        stopScanning()

        // Cancel scheduled executor tasks immediately.
        uploadExecutor.shutdownNow()
        // shutdownNow drops pending runs and interrupts any running task, such as a restart
        // sleeping in restartScanning.
        heartbeatExecutor.shutdownNow()

        try {
            // Guarded by isHeld because releasing an unheld lock throws; wakeLock is null when
            // onCreate returned early.
            if (wakeLock?.isHeld == true) wakeLock?.release()
        } catch (e: Exception) {}

        super.onDestroy()
    }

    /**
     * The service is started, not bound, so binding returns null.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
