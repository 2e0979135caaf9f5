/*
 * Drives one BLE GATT session with a sensor from a shared singleton. start checks Bluetooth and
 * the address, resets all per-session state, pauses the app's background scanning and schedules
 * the connection; after that, every sensor reply arrives in handleCharacteristicChanged, which
 * decides the next write. A backfill session unlocks the sensor with a password, subscribes to the
 * params characteristic, reads the boot counter and record count, then subscribes to history and
 * turns the streamed 8-byte records into epoch-stamped readings. A config session reads a fixed
 * key list, applies logging interval, slot 0 advertising interval, battery mode and clock changes,
 * re-reads everything and can then change the password. Each step arms one watchdog pair through
 * startStepTimeout, delayed tasks carry the sessionId current when posted, finish and teardown
 * close the link and resume scanning, and every event goes through emit into both the bounded
 * panel log and the caller's callback.
 */
package app.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.soltafen.BleScanService
import thermotrack.scan.BleScanLog
import java.util.UUID

/**
 * Runs one GATT session against a sensor: pulls its stored history ("backfill"),
 * or reads and adjusts its configuration ("config" / "verify").
 */
object BackfillController {

    /**
     * Cap on lines kept in logBuffer; appendLog drops the oldest line once 800 are held.
     */
    private const val MAX_LOG = 800

    /**
     * Service that holds the three sensor characteristics; every characteristic lookup below goes
     * through it.
     */
    @JvmField
    val SERVICE_UUID: UUID = UUID.fromString("0000aa00-0000-1000-8000-00805f9b34fb")
    /**
     * Request/reply characteristic for key reads and writes; its replies arrive as notifications
     * once its CCCD is enabled.
     */
    @JvmField
    val CHAR_PARAMS: UUID = UUID.fromString("0000aa01-0000-1000-8000-00805f9b34fb")
    /**
     * Carries both the unlock frame and the password change frame; the handler tells their replies
     * apart by byte 2 (81 unlock, 82 change).
     */
    @JvmField
    val CHAR_PASSWORD: UUID = UUID.fromString("0000aa04-0000-1000-8000-00805f9b34fb")
    /**
     * Streams the stored history once notifications on it are enabled; valid frames carry 0x80 at
     * byte 2.
     */
    @JvmField
    val CHAR_HISTORY: UUID = UUID.fromString("0000aa09-0000-1000-8000-00805f9b34fb")
    /**
     * Standard Client Characteristic Configuration descriptor; writing the enable value to it asks
     * the sensor to push notifications or indications.
     */
    val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * Incremented by every start and every teardown; delayed tasks are built with the value
     * current when they were posted, so a task left over from an earlier session carries an older
     * id.
     */
    @Volatile
    @JvmField
    var sessionId = 0
    /**
     * Session ticks, watchdogs and retries are all posted here, so they run one at a time on the
     * main thread.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    // Watchdogs for the step in flight: one fires two seconds in, the other when the step's time is up.
    var warningTask: WaitProgressTask? = null
    var timeoutTask: CommandStepTask? = null
    /**
     * Name of the step the watchdogs are guarding; each startStepTimeout call overwrites it.
     */
    @JvmField
    var lastStepName: String = ""
    /**
     * Wall-clock start of the current step, set together with lastStepName.
     */
    @JvmField
    var stepStartMs = 0L

    /**
     * Reference point for elapsedSeconds; set once in start.
     */
    var sessionStartMs = 0L

    // When set, finish() reports "cancelled" instead of "completed".
    @Volatile
    var cancelRequested = false

    /**
     * True from a successful start until teardown; handleCharacteristicChanged, finish and
     * retryIfPossible check it first.
     */
    @Volatile
    @JvmField
    var running = false
    /**
     * Caller's event callback for the current session; finish clears it, after which emit only
     * writes to the log buffer.
     */
    var emitter: ((Map<String, Any?>) -> Unit)? = null

    /**
     * Address of the sensor for this session; connect uses it, and change and config events are
     * stamped with it.
     */
    var mac = ""
    /**
     * Holds the backfill, config or verify string. Config selects the config branch of the params
     * handler, and both config and verify tag emitted events with type "cfg".
     */
    @JvmField
    var mode = CMD_BACKFILL

    // Password candidates, tried in order; a refused one is dropped and the next is tried on a new connection.
    var passwords: ArrayList<String> = ArrayList()

    /**
     * Current connection; connect sets it and closeGatt clears it before disconnecting.
     */
    @Volatile
    @JvmField
    var gatt: BluetoothGatt? = null
    /**
     * Application context kept for connect; teardown clears it, and connect ends the session when
     * it is missing.
     */
    var appContext: Context? = null

    /**
     * Parsed config values by item name, each with a matching "_hex" entry holding the raw
     * payload; snapshot events carry a copy.
     */
    @JvmField
    val values = LinkedHashMap<String, Any?>()

    /** Config keys the sensor left unanswered; the config pass skips them. */
    @JvmField
    val unansweredKeys = LinkedHashSet<Int>()

    /** Password to set on the sensor after the config pass; empty keeps the current one. */
    var password: String = ""

    /**
     * Boot counter in seconds, read from key 62; -1 until read.
     */
    var counterValue = -1L
    /**
     * Stored record count read from key 67; -1 until read, which is also the condition under which
     * retryIfPossible allows reconnects.
     */
    @JvmField
    var totalRecords = -1
    /**
     * Epoch time of the sensor's boot, derived from counterValue; 0 until the counter is read.
     */
    var bootEpochMs = 0L
    /**
     * Running total of history records parsed across all batches.
     */
    var receivedCount = 0

    /**
     * History frames seen so far; used only to thin out the debug log.
     */
    var historyFrameCount = 0

    // Step of the config apply sequence: 0/5 reading keys, 1-2 logging interval, 3 password,
    // 4 clock sync, 6-7 slot 0 adv interval, 8-9 battery mode.
    @JvmField
    var configStep = 0

    /**
     * Set from the password change reply and reported in config snapshots.
     */
    var passwordChanged = false

    /** Config keys read in order during a config pass. */
    @JvmField
    val configItems: List<ConfigRead> = buildList(10) {
        // Static identity / device header
        add(ConfigRead(41, "firmware_version", true))
        add(ConfigRead(44, "software_version", true))
        add(ConfigRead(45, "hardware_version", true))
        add(ConfigRead(42, "manufacturer", true))
        add(ConfigRead(43, "manufacture_date"))
        add(ConfigRead(46, "product_model", true))
        add(ConfigRead(32, "device_mac"))
        add(ConfigRead(74, "sensor_type"))
        // Operational config
        add(ConfigRead(106, "battery_voltage"))
        add(ConfigRead(107, "battery_percent"))
        add(ConfigRead(108, "battery_mode"))
        add(ConfigRead(64, "th_store_enabled"))
        add(ConfigRead(65, "th_sample_rate"))
        add(ConfigRead(67, "th_history_count"))
        add(ConfigRead(62, "counter_seconds"))
        add(ConfigRead(55, "connect_enabled"))
        add(ConfigRead(48, "all_slot_adv_types"))
        add(ConfigRead(53, "adv_channel"))
        add(ConfigRead(58, ""))
        add(ConfigRead(54, ""))
        // Per-slot config, slots 0 to 2.
        for (i in 0 until 3) add(ConfigRead(52, "slot${i}_adv_params", i, 4))
        for (i in 0 until 3) add(ConfigRead(49, "slot${i}_trigger_type", i, 4))
        for (i in 0 until 3) add(ConfigRead(50, "slot${i}_params_before_trigger", i, 4))
        for (i in 0 until 3) add(ConfigRead(51, "slot${i}_params_after_trigger", i, 4))
        // Miscellaneous
        add(ConfigRead(33, "axis_params"))
        add(ConfigRead(35, "button_reset_enabled"))
        add(ConfigRead(37, "button_turn_off_enabled"))
        add(ConfigRead(60, "tag_id_auto_fill"))
        add(ConfigRead(97, "led_remote_reminder"))
        add(ConfigRead(98, "buzzer_remote_reminder"))
        add(ConfigRead(99, "buzzer_frequency"))
        add(ConfigRead(101, "trigger_led_enabled"))
        add(ConfigRead(104, "magnetic_trigger_count"))
        add(ConfigRead(105, "motion_trigger_count"))
    }

    /**
     * Validates and initialises a session, returning true once the first step is scheduled. On
     * false the error event goes straight to onEvent, because emitter has not been assigned yet.
     * No connection is opened here: a SessionTickTask posted after 700 ms continues the sequence.
     */
    @SuppressLint("MissingPermission")
    fun start(
        appCtx: Context,
        macAddress: String,
        passwordCandidates: ArrayList<String>,
        mode: String,
        onEvent: (Map<String, Any?>) -> Unit
    ): Boolean {
        dbg("$mode start requested for $macAddress")
        // Only one session can run at a time, since all state lives in this singleton.
        if (running) {
            dbg("refused — a session is already running")
            onEvent(logLine("error", "A session is already running"))
            return false
        }
        // A failing Bluetooth service lookup is reported to the caller as unavailable rather than
        // thrown.
        val adapter = try {
            (appCtx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        } catch (e: Exception) {
            dbg("adapter lookup threw: ${e.javaClass.simpleName}: ${e.message}")
            onEvent(logLine("error", "Bluetooth unavailable: ${e.message}"))
            return false
        }
        if (adapter == null || !adapter.isEnabled) {
            dbg("refused — Bluetooth is off")
            onEvent(logLine("error", "Bluetooth is off"))
            return false
        }
        // Rejects malformed addresses before any state is touched; Android's check accepts only
        // upper-case hex with colons, the form getRemoteDevice in connect expects.
        if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            dbg("refused — invalid MAC $macAddress")
            onEvent(logLine("error", "Invalid MAC $macAddress"))
            return false
        }

        // Every per-session field is reset below; the new id makes tasks from the previous session
        // carry an older id.
        sessionId++
        running = true
        emitter = onEvent
        appContext = appCtx.applicationContext
        mac = macAddress
        this.passwords = passwordCandidates
        this.mode = mode
        configIndex = 0
        configStep = 0
        passwordChanged = false
        slot0Params = null
        connectAttempts = 0
        cancelRequested = false
        values.clear()
        unansweredKeys.clear()
        counterValue = -1
        bootEpochMs = 0L
        totalRecords = -1
        receivedCount = 0
        historyFrameCount = 0
        sessionStartMs = System.currentTimeMillis()
        // Null makes emit log the event channel state on its first call in this session.
        eventChannelAttached = null
        // Bond state is only reported in the log; an exception while listing bonded devices counts
        // as not bonded.
        val bonded = try {
            val devices = adapter.bondedDevices
            devices != null && devices.any { it.address.equals(macAddress, ignoreCase = true) }
        } catch (_: Exception) {
            false
        }
        emit(logLine("info",
            "Session #$sessionId ($mode) · adapter on · bonded=$bonded · " +
                (if (passwords.isEmpty()) "no password supplied"
                else "${passwords.size} password(s) to try")))

        emit(logLine("info", "Suspending BLE scanning for the session …"))
        // The scan service reads this flag, and teardown only resumes scanning while it is still
        // set.
        BleScanService.backfillActive = true
        val svc = BleScanService.serviceInstance?.get()
        if (svc == null) {
            BleScanLog.warn("[BACKFILL] scan service not running — nothing to suspend")
        } else {
            // Suspension runs on the scan service's own handler. If the service is not running,
            // the flag is still set, so teardown clears it later.
            BleScanService.scanHandler.post(ScanTask(svc, 4))
        }

        val sid = sessionId
        // Covers the suspension delay and the first connection step; the next startStepTimeout
        // call replaces it.
        startStepTimeout("scan-suspend", 15_700L)
        // The captured session id ties this tick to this session.
        mainHandler.postDelayed(SessionTickTask(sid, 0), 700)
        return true
    }

    /**
     * Returns the front candidate, or empty when there is none. A refused password is removed from
     * the front, and an accepted new password is inserted at the front.
     */
    @JvmStatic
    fun currentPassword(): String = passwords.firstOrNull().orEmpty()

    /**
     * Counts connect calls for the current password candidate; reset when switching candidates,
     * and forced to 3 after the last candidate is refused.
     */
    @JvmField
    var connectAttempts = 0

    /**
     * Opens the LE connection to mac, with results arriving through gattCallback; every failure
     * path here ends the session through finish. Each call raises connectAttempts, so the third
     * call uses autoConnect with a 25 s watchdog instead of 15 s.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun connect() {
        val ctx = appContext ?: run {
            finish("Lost the app context")
            return
        }
        // From the third attempt on, the connection is left pending with autoConnect.
        val auto = ++connectAttempts >= 3
        val adapter = (ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        try {
            val device = adapter.getRemoteDevice(mac)
            emit(logLine("info", "Connect attempt $connectAttempts$mac " +
                "(autoConnect=$auto, transport=LE)"))
            startStepTimeout("connect", if (auto) 25_000L else 15_000L)
            // The handle is stored before the null check so that closeGatt can reach it during
            // teardown.
            gatt = device.connectGatt(ctx, auto, gattCallback, BluetoothDevice.TRANSPORT_LE)
            if (gatt == null) finish("connectGatt returned null — Android refused the connection")
            else emit(logLine("info", "connectGatt accepted — waiting for the sensor to answer"))
        } catch (_: SecurityException) {
            finish("Missing Bluetooth permission (BLUETOOTH_CONNECT) — grant it in " +
                "Settings → Apps → thermotrack.io → Permissions")
        } catch (e: Exception) {
            finish("Could not start the connection: ${e.javaClass.simpleName}: ${e.message}")
        }
    }

    /**
     * One callback object is passed to every connectGatt call.
     */
    val gattCallback = GattCallback()

    /**
     * Turns a GATT status code into a label for log lines; codes not listed are shown as the bare
     * number.
     */
    @JvmStatic
    fun errorName(status: Int): String = when (status) {
        0 -> "0 SUCCESS"
        1 -> "1 INVALID_HANDLE"
        2 -> "2 READ_NOT_PERMITTED"
        3 -> "3 WRITE_NOT_PERMITTED (wrong CCCD value, or the characteristic is read-only)"
        5 -> "5 INSUFFICIENT_AUTHENTICATION"
        6 -> "6 REQUEST_NOT_SUPPORTED"
        7 -> "7 INVALID_OFFSET"
        8 -> "8 CONN_TIMEOUT (sensor stopped responding / out of range)"
        13 -> "13 INVALID_ATTRIBUTE_LENGTH"
        15 -> "15 INSUFFICIENT_ENCRYPTION"
        19 -> "19 TERMINATED_BY_PEER (the sensor closed the link)"
        22 -> "22 TERMINATED_LOCALLY"
        34 -> "34 LMP_RESPONSE_TIMEOUT"
        62 -> "62 CONN_FAIL_ESTABLISH (sensor not connectable right now)"
        133 -> "133 GATT_ERROR (generic — busy BLE stack, or the sensor is not accepting connections)"
        143 -> "143 CONNECTION_CANCELLED"
        257 -> "257 GATT_FAILURE"
        else -> status.toString()
    }

    /**
     * Central reply dispatcher: each notification is routed by characteristic and parsed, and the
     * handler issues the next write or ends the session, so the session advances only when the
     * sensor answers. Frames arriving after the session has ended are dropped by the running
     * check.
     */
    @JvmStatic
    fun handleCharacteristicChanged(g: BluetoothGatt, uuid: UUID, value: ByteArray) {
        if (!running) return
        if (uuid == CHAR_HISTORY) {
            // Log the first few history frames and then every 200th.
            historyFrameCount++
            if (historyFrameCount <= 5 || historyFrameCount % 200 == 0) {
                dbg("<- ${shortUuid(uuid)} ${hex(value)}  (history frame #$historyFrameCount)")
            }
        } else {
            dbg("<- ${shortUuid(uuid)} ${hex(value)}")
        }

        when (uuid) {
            CHAR_PASSWORD -> {
                // Password replies must be at least 5 bytes long with 0xEB first; byte 2 names the
                // request and byte 4 carries the result.
                if (value.size < 5 || (value[0].toInt() and 0xff) != 0xeb) {
                    dbg("   (not a password reply — ignored)")
                } else if ((value[2].toInt() and 0xff) == 82) {
                    // Password change reply: 0xAA only means the sensor took the frame.
                    val state = value[4]
                    val accepted = (state.toInt() and 0xff) == 0xaa
                    // Recorded before the events so the final snapshot reports the same outcome.
                    passwordChanged = accepted
                    emit(logLine(if (accepted) "info" else "error",
                        if (accepted)
                            "Sensor accepted the new password — it will be proved by reconnecting"
                        else "Sensor REFUSED the password change (0x${"".format(state)})"))
                    values["password_change_acked"] = accepted
                    emitChange("password", accepted)
                    if (accepted) {
                        // The new password goes to the front, so currentPassword returns it in the
                        // events that follow.
                        passwords.add(0, password)
                    }
                    // A password change reply ends the session whether it was accepted or not.
                    finish(null)
                } else if ((value[2].toInt() and 0xff) != 81) {
                    dbg("   (password reply for 0x${"".format(value[2])} — ignored)")
                } else if ((value[4].toInt() and 0xff) == 0xaa) {
                    // Unlock succeeded, so the next step is subscribing to the params
                    // characteristic.
                    emit(logLine("info", "Password accepted (0xAA) — sensor unlocked"))
                    val paramsChar = g.getService(SERVICE_UUID)?.getCharacteristic(CHAR_PARAMS)
                    if (paramsChar == null) {
                        finish("Params characteristic AA01 missing")
                    } else {
                        emit(logLine("info", "Subscribing to params (AA01)"))
                        startStepTimeout("notify-params", CONNECT_TIMEOUT_MS)
                        enableNotifications(g, paramsChar)
                    }
                } else {
                    val state = value[4]
                    emit(logLine("error",
                        "Password REFUSED — sensor answered 0x${"".format(state)}, expected 0xAA"))
                    // With candidates ["a", "b"] and "a" refused, "a" is dropped and the reconnect
                    // uses "b"; once only one candidate remains, a refusal fails the session.
                    if (passwords.size > 1) {
                        passwords.removeAt(0)
                        emit(logLine("info", "Trying the next known password (${passwords.size} left) …"))
                        // The link is closed and a fresh connection is made for the next
                        // candidate; connectAttempts is reset so that candidate gets the full
                        // three tries.
                        closeGatt()
                        connectAttempts = 0
                        val sid = sessionId
                        startStepTimeout("reconnect", CONNECT_TIMEOUT_MS)
                        // The reconnect is posted 1.5 s later with the current session id.
                        mainHandler.postDelayed(SessionTickTask(sid, 2), 1500)
                    } else {
                        emit(mapOf("type" to "", "kind" to "password", "" to false))
                        // No retry after a refused password.
                        connectAttempts = 3
                        finish("Wrong sensor password")
                    }
                }
            }

            CHAR_PARAMS -> {
                // Params reply: 0xEB, the key at byte 2, the payload length at byte 3, then the payload.
                if (value.size < 4 || (value[0].toInt() and 0xff) != 0xeb) {
                    dbg("   (not an EB reply — ignored)")
                    return
                }
                // Byte 2 holds the key being answered.
                val key = value[2].toInt() and 0xff
                if (mode == CMD_CONFIG) {
                    val step = configStep
                    // Steps other than 0 and 5 belong to the apply sequence: each reply is taken
                    // as the answer to the single write or read issued by the previous step,
                    // whatever its key.
                    if (step != 0 && step != 5) {
                        var readback = -1L
                        when (step) {
                            1 -> {
                                // A write counts as accepted only when byte 4 is 0xAA; a shorter
                                // frame counts as refused.
                                val ok = value.size > 4 && (value[4].toInt() and 0xff) == 0xaa
                                emit(logLine(if (ok) "info" else "error",
                                    if (ok) "Logging interval accepted"
                                    else "Sensor refused the logging interval change"))
                                configStep = 2
                                startStepTimeout("verify-rate", CONNECT_TIMEOUT_MS)
                                // Reads key 65 back to verify it; the reply is handled as step 2.
                                writeParams(g, byteArrayOf(-22, 0, 65, 0))
                            }
                            2 -> {
                                // The payload length comes from byte 3. If the frame is shorter
                                // than length + 4, the payload is treated as empty and the
                                // readback stays -1.
                                val slen = if (value.size > 3) value[3].toInt() and 0xff else 0
                                val spayload = if (slen > 0 && value.size >= slen + 4)
                                    value.copyOfRange(4, slen + 4) else ByteArray(0)
                                if (spayload.isNotEmpty()) {
                                    readback = readUint32(spayload, 0)
                                }
                                values["th_sample_rate"] = readback
                                values["th_sample_rate_hex"] = hex(spayload)
                                // Success here means the value read back is 60, not merely that
                                // the write was acknowledged.
                                val valueOk = readback == 60L
                                emit(logLine(if (valueOk) "info" else "error",
                                    "Logging interval now $readback"))
                                emitChange("sample_rate", valueOk, mapOf("" to readback, "target" to 60L))
                                // The chain continues whether or not the check passed.
                                setAdvInterval(g)
                            }
                            4 -> {
                                val ok = value.size > 4 && (value[4].toInt() and 0xff) == 0xaa
                                emit(logLine(if (ok) "info" else "error",
                                    if (ok) "Sensor clock synced to the phone"
                                    else "Clock sync not confirmed by the sensor"))
                                values["clock_synced"] = ok
                                emitChange("clock", ok)
                                emit(logLine("info", "Re-reading the configuration after the changes"))
                                configStep = 5
                                configIndex = 0
                                // Step 5 runs the whole key list again; when it completes,
                                // readNextConfig moves on to the password step.
                                readNextConfig(g)
                            }
                            6 -> {
                                val ok = value.size > 4 && (value[4].toInt() and 0xff) == 0xaa
                                emit(logLine(if (ok) "info" else "error",
                                    if (ok) "Slot 0 adv interval accepted"
                                    else "Sensor refused the adv interval change"))
                                configStep = 7
                                startStepTimeout("verify-adv", CONNECT_TIMEOUT_MS)
                                // Reads slot 0's advertising params back, passing slot argument 0.
                                writeParams(g, byteArrayOf(-22, 0, 52, 1, 0))
                            }
                            7 -> {
                                val alen = if (value.size > 3) value[3].toInt() and 0xff else 0
                                val apayload = if (alen > 0 && value.size >= alen + 4)
                                    value.copyOfRange(4, alen + 4) else ByteArray(0)
                                val params = parseAdvParams(apayload, true)
                                if (params != null) {
                                    values["slot0_adv_params"] = params
                                    values["slot0_adv_params_hex"] = hex(apayload)
                                    // Keeps the read-back copy as the current raw slot 0 params.
                                    slot0Params = apayload.copyOf()
                                    val interval = params["adv_interval_ms"] as? Int ?: -1
                                    val frameType = params["frame_type"] as? Int ?: -1
                                    // 10000 ms is the target that setAdvInterval writes.
                                    val intervalOk = interval == 10000
                                    emit(logLine(if (intervalOk) "info" else "error",
                                        "Slot 0 adv interval now ${interval}ms (broadcasting " +
                                            "${params["frame_type_name"]})"))
                                    // describeFrameType names 255 "No data", meaning the slot
                                    // advertises nothing.
                                    if (frameType == 255) {
                                        emit(logLine("error",
                                            "Slot 0 is now broadcasting NOTHING — the adv write cleared its frame. This sensor will not be heard until slot 0 is set up again."))
                                    }
                                    // Reported as ok only if the interval matches and a frame type
                                    // is still set.
                                    emitChange("adv_interval", intervalOk && frameType != 255,
                                        mapOf("" to interval, "target" to 10000, "frame_type" to frameType))
                                } else {
                                    emit(logLine("error", "Could not read slot 0 back after the write"))
                                }
                                // Moves on to the battery mode even when the read-back could not
                                // be parsed.
                                setBatteryMode(g)
                            }
                            8 -> {
                                val ok = value.size > 4 && (value[4].toInt() and 0xff) == 0xaa
                                emit(logLine(if (ok) "info" else "error",
                                    if (ok) "Battery mode accepted"
                                    else "Sensor refused the battery mode change"))
                                configStep = 9
                                startStepTimeout("verify-batt", CONNECT_TIMEOUT_MS)
                                // Reads key 108 back to verify it; the reply is handled as step 9.
                                writeParams(g, byteArrayOf(-22, 0, 108, 0))
                            }
                            9 -> {
                                val blen = if (value.size > 3) value[3].toInt() and 0xff else 0
                                val bpayload = if (blen > 0 && value.size >= blen + 4)
                                    value.copyOfRange(4, blen + 4) else ByteArray(0)
                                if (bpayload.isNotEmpty()) {
                                    readback = readUint32(bpayload, 0)
                                }
                                values["battery_mode"] = readback
                                values["battery_mode_hex"] = hex(bpayload)
                                val valueOk = readback == 1L
                                emit(logLine(if (valueOk) "info" else "error", "Battery mode now $readback"))
                                emitChange("battery_mode", valueOk, mapOf("" to readback, "target" to 1L))
                                // Clock sync is last in the apply chain; its reply, handled as
                                // step 4, starts the second read pass.
                                syncClock(g)
                            }
                            else -> dbg("   (unexpected tail reply 0x${"".format(key.toByte())})")
                        }
                        return
                    }
                    // Steps 0 and 5 read configItems in order; configIndex points at the item
                    // whose reply is expected.
                    val item = configItems.getOrNull(configIndex)
                    if (item == null) {
                        // A reply that arrives after the list is exhausted moves on to the clock
                        // sync.
                        syncClock(g)
                        return
                    }
                    // Replies for any other key are dropped without advancing, so the watchdog for
                    // the current item keeps running.
                    if (key != item.key) {
                        dbg("   (reply for 0x${"".format(key.toByte())} while waiting on " +
                            "0x${"".format(item.key.toByte())} — ignored)")
                        return
                    }
                    val len = if (value.size > 3) value[3].toInt() and 0xff else 0
                    // For example, [EB, xx, 41, 3, a, b, c] gives key 41 with payload [a, b, c]; a
                    // length byte larger than the frame leaves the payload empty.
                    val payload = if (len > 0 && value.size >= len + 4)
                        value.copyOfRange(4, len + 4) else ByteArray(0)
                    // Branches are tried in order and the first match wins, so text items never
                    // reach the numeric fallback further down.
                    val parsed: Any = when {
                        payload.isEmpty() -> "(empty)"
                        // Shows the MAC bytes as upper-case hex joined by colons, such as
                        // "AA:BB:01".
                        item.key == 32 -> payload.joinToString(":") { "%02X".format(it) }
                        item.key == 43 && payload.size >= 4 -> "".format(
                            readUint16(payload, 0), payload[2].toInt() and 0xff, payload[3].toInt() and 0xff)
                        // Strips NUL and control characters from both ends of the text.
                        item.isText -> String(payload, Charsets.UTF_8).trim { it <= ' ' || it == '\u0000' }
                        item.key == 48 -> {
                            // Maps each payload byte to a frame type, keyed slot0, slot1 and so
                            // on.
                            val types = if (payload.isEmpty()) null else buildMap<String, Any?> {
                                payload.forEachIndexed { index, b ->
                                    put("slot$index", describeFrameType(b.toInt() and 0xff))
                                }
                            }
                            types ?: hex(payload)
                        }
                        item.key == 49 -> {
                            // Trigger records need 8 bytes: slot, type, condition, a 16-bit
                            // threshold, a locked flag and a 16-bit static duration. Shorter
                            // payloads fall back to hex.
                            val trigger = if (payload.size < 8) null else {
                                val triggerType = payload[1].toInt() and 0xff
                                buildMap<String, Any?> {
                                    put("slot", payload[0].toInt() and 0xff)
                                    put("trigger_type", triggerType)
                                    put("trigger_enabled", triggerType != 0)
                                    put("condition", payload[2].toInt() and 0xff)
                                    put("threshold", readUint16(payload, 3))
                                    put("locked_adv", (payload[5].toInt() and 0xff) != 0)
                                    put("static_duration_s", readUint16(payload, 6))
                                }
                            }
                            trigger ?: hex(payload)
                        }
                        // Keys 52 and 50 use the extended 10-byte layout with a standby duration;
                        // key 51 uses the 8-byte layout.
                        item.key == 52 || item.key == 50 -> parseAdvParams(payload, true) ?: hex(payload)
                        item.key == 51 -> parseAdvParams(payload, false) ?: hex(payload)
                        // Any other payload of up to four bytes is read as a big-endian unsigned
                        // number.
                        payload.size <= 4 -> readUint32(payload, 0)
                        else -> hex(payload)
                    }
                    // Keeps the raw slot 0 params so setAdvInterval can rewrite only the interval
                    // and send the rest back unchanged.
                    if (item.key == 52 && item.slot == 0 && payload.size >= 10) {
                        slot0Params = payload.copyOf()
                    }
                    values[item.name] = parsed
                    values["${item.name}_hex"] = hex(payload)
                    emit(logLine("info", "   ${item.name} = $parsed"))
                    // Advancing only after a matching reply keeps a single read in flight.
                    configIndex++
                    readNextConfig(g)
                    return
                }
                // Outside config mode, only the counter, record count and erase replies are acted
                // on.
                when (key) {
                    62 -> {
                        // Counter in seconds, taken from payload bytes 4 to 7.
                        counterValue = readUint32(value, 4)
                        val now = System.currentTimeMillis()
                        // For example, a counter of 86400 puts bootEpochMs one day before the
                        // phone's current time.
                        bootEpochMs = now - 1000L * counterValue
                        emit(mapOf("type" to "", "kind" to "counter", "counter" to counterValue,
                            "phone_now_ms" to now,
                            "boot_epoch_ms" to bootEpochMs))
                        emit(logLine("info", "Reading the stored record count"))
                        startStepTimeout("count", CONNECT_TIMEOUT_MS)
                        // Requests the stored record count (key 67) next.
                        writeParams(g, byteArrayOf(-22, 0, 67, 0))
                    }
                    67 -> {
                        totalRecords = readUint32(value, 4).toInt()
                        emit(mapOf("type" to "", "kind" to "count", "total" to totalRecords))
                        // A count of zero or less means there is nothing to stream, so the session
                        // ends as successful.
                        if (totalRecords <= 0) {
                            finish(null)
                            return
                        }
                        // The lookup uses the stored gatt field rather than g; if gatt has been
                        // cleared, it yields null and the session ends with the
                        // missing-characteristic error.
                        val histChar = gatt?.getService(SERVICE_UUID)?.getCharacteristic(CHAR_HISTORY)
                        if (histChar == null) {
                            finish("History characteristic AA09 missing")
                        } else {
                            emit(logLine("info", "Subscribing to history (AA09) — this starts the stream"))
                            startStepTimeout("notify-history", CONNECT_TIMEOUT_MS)
                            // Enabling notifications here is what starts the stream.
                            enableNotifications(g, histChar)
                        }
                    }
                    66 -> {
                        val ok = value.size > 4 && (value[4].toInt() and 0xff) == 0xaa
                        emit(logLine(if (ok) "info" else "error",
                            if (ok) "Sensor log erased — the next backfill starts from empty"
                            else "Sensor refused the erase (0x${"".format(value[4])})"))
                        // The session ends after the erase result, whether it succeeded or not.
                        emit(mapOf("type" to "", "kind" to "erased", "" to ok))
                        finish(null)
                    }
                    else -> dbg("   (reply key 0x${"".format(value[2])} — not one we asked for)")
                }
            }

            CHAR_HISTORY -> {
                // Frames shorter than the 8-byte header, or without 0xEB and 0x80, are dropped
                // silently and do not restart the watchdog.
                if (value.size < 8 || (value[0].toInt() and 0xff) != 0xeb ||
                    (value[2].toInt() and 0xff) != 0x80) {
                    return
                }
                // Each valid frame restarts a 30 s watchdog, so the stream times out only after 30
                // s without data.
                startStepTimeout("history", 30_000L)
                // Header layout: bytes 3 and 4 hold seq, bytes 5 and 6 the package number, and
                // byte 7 the frameCount that bounds the records.
                val seq = readUint16(value, 3)
                val pkg = readUint16(value, 5)
                val frameCount = value[7].toInt() and 0xff
                val records = mutableListOf<Map<String, Any?>>()
                var off = 8
                // Each record is 8 bytes and must end inside both the array and the first
                // frameCount + 8 bytes. For example, a 24-byte frame with frameCount 16 yields two
                // records, at offsets 8 and 16.
                while (off + 8 <= minOf(value.size, frameCount + 8)) {
                    val ts = readUint32(value, off)
                    var rawTemp = readUint16(value, off + 4)
                    // Sign-extends the 16-bit reading: raw 0xFF38 is 65336, becomes -200 and gives
                    // -20.0.
                    if (rawTemp >= 32768) rawTemp -= 65536
                    val temp = rawTemp / 10.0
                    var rawHum = readUint16(value, off + 6)
                    if (rawHum >= 32768) rawHum -= 65536
                    val hum = rawHum / 10.0
                    // Timestamps before 2020 are seconds since boot; convert them with the
                    // boot epoch taken from the counter read.
                    val counterBased = ts < 1_577_808_000L
                    // For example, a ts of 3600 becomes bootEpochMs + 3,600,000, while a ts of
                    // 1,700,000,000 becomes 1,700,000,000,000 directly.
                    val epochMs = if (counterBased) ts * 1000 + bootEpochMs else ts * 1000
                    records += mapOf(
                        "raw_ts" to ts,
                        "counter_based" to counterBased,
                        "epoch_ms" to epochMs,
                        "temp" to temp,
                        "" to hum,
                    )
                    off += 8
                }
                // The whole batch is emitted in one event with both the running total and the
                // expected total.
                receivedCount += records.size
                emit(mapOf("type" to "", "kind" to "batch", "pkg" to pkg, "" to seq,
                    "received" to receivedCount, "total" to totalRecords,
                    "records" to records))
                // The session ends with the last package.
                if (seq == 0 || pkg >= seq - 1) finish(null)
            }

            else -> emit(logLine("info", "   (frame from an unwatched characteristic)"))
        }
    }

    /**
     * Wraps a GATT action in a DispatchTask named after its step and posts it to the main handler,
     * so it runs in order with the rest of the session.
     */
    @JvmStatic
    fun postGattAction(gatt: BluetoothGatt, step: String, action: () -> Unit) {
        mainHandler.post(DispatchTask(gatt, action, step, 0))
    }

    /**
     * Arms the watchdogs for a new step, first cancelling the previous step's pair, so at most one
     * warning and one timeout are pending. Each write issued here is preceded by a call to this
     * method; for example, a config read gets 5 s and a history frame 30 s.
     */
    @JvmStatic
    fun startStepTimeout(step: String, timeoutMs: Long) {
        timeoutTask?.let { mainHandler.removeCallbacks(it) }
        warningTask?.let { mainHandler.removeCallbacks(it) }
        timeoutTask = null
        warningTask = null
        lastStepName = step
        stepStartMs = System.currentTimeMillis()
        val sid = sessionId
        // The warning fires after 2 s whatever the step length and is given the full timeout; both
        // tasks carry the session id.
        warningTask = WaitProgressTask(timeoutMs, sid).also { mainHandler.postDelayed(it, 2000L) }
        timeoutTask = CommandStepTask(timeoutMs, step, sid).also { mainHandler.postDelayed(it, timeoutMs) }
    }

    /**
     * Position in configItems for the current read pass; reset to 0 at start and again before the
     * second pass.
     */
    @JvmField
    var configIndex = 0
    /**
     * Raw slot 0 advertising params from the latest read, or null when they have not been read or
     * were too short.
     */
    var slot0Params: ByteArray? = null

    /**
     * appendLog locks on this deque for every write.
     */
    val logBuffer = ArrayDeque<String>()

    /**
     * Last sequence number handed out; every emitted event also carries it as "seq".
     */
    @Volatile
    var logSeq = 0

    /**
     * Last event channel state that emit logged; null means none has been logged this session.
     */
    var eventChannelAttached: Boolean? = null

    /**
     * Builds a log event map; emit takes its level and message for the panel line.
     */
    fun logLine(level: String, msg: String): Map<String, Any?> =
        mapOf("type" to "", "kind" to "log", "level" to level, "" to msg)

    /**
     * Same as logLine, exposed as a static method for Java callers.
     */
    @JvmStatic
    fun logEvent(level: String, msg: String) = logLine(level, msg)

    /**
     * Reports the outcome of one applied change together with the device mac; extra fields, such
     * as the target value, are merged in last.
     */
    fun emitChange(what: String, ok: Boolean, extra: Map<String, Any?> = emptyMap()) =
        emit(mapOf("type" to "", "kind" to "changed", "mac" to mac, "what" to what, "" to ok) + extra)

    /**
     * Sends a copy of values, so later reads do not alter an event already sent; pass 1 follows
     * the first read and pass 2 the re-read.
     */
    @JvmStatic
    fun emitConfigSnapshot(pass: Int) = emit(mapOf(
        "type" to "",
        "kind" to "config",
        "mac" to mac,
        "pass" to pass,
        "password" to currentPassword(),
        "password_changed" to passwordChanged,
        "values" to LinkedHashMap(values)))

    /**
     * Final event of every session; ok is false when the session ended with an error or was
     * cancelled.
     */
    fun emitDone(ok: Boolean) = emit(mapOf("type" to "", "kind" to "done",
        "" to ok, "mode" to mode, "received" to receivedCount, "total" to totalRecords))

    /**
     * Subscribes by enabling the characteristic locally and then writing its CCCD; notify is
     * preferred when both modes are supported. A refused setCharacteristicNotification is only
     * logged, but a missing descriptor ends the session.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun enableNotifications(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
        val notify = c.properties.and(BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
        val indicate = c.properties.and(BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
        if (!notify && !indicate) {
            finish("${shortUuid(c.uuid)} supports neither notify nor indicate")
            return
        }
        if (!g.setCharacteristicNotification(c, true)) {
            emit(logLine("error",
                "setCharacteristicNotification(${shortUuid(c.uuid)}) refused by Android"))
        }
        val cccd = c.getDescriptor(CCCD_UUID)
        if (cccd == null) {
            finish("${shortUuid(c.uuid)} — cannot subscribe")
            return
        }
        val value = if (notify) BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    else BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        emit(logLine("info",
            "Enabling ${if (notify) "notifications" else "indications"} on ${shortUuid(c.uuid)}"))
        // Sets the descriptor value and then queues the write; the result arrives asynchronously
        // through the callback.
        cccd.value = value
        if (!g.writeDescriptor(cccd)) {
            emit(logLine("error",
                "writeDescriptor(${shortUuid(c.uuid)}) REJECTED — Android refused to queue it"))
        }
    }

    /**
     * Every key read and write goes to the params characteristic.
     */
    @JvmStatic
    fun writeParams(g: BluetoothGatt, value: ByteArray) {
        writeCharacteristic(g, CHAR_PARAMS, value)
    }

    /**
     * Queues one write without response. A characteristic missing from the service ends the
     * session, but a queue refusal is only logged, so the step watchdog is what catches it.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun writeCharacteristic(g: BluetoothGatt, uuid: UUID, value: ByteArray) {
        val c = g.getService(SERVICE_UUID)?.getCharacteristic(uuid)
        if (c == null) {
            finish("Characteristic ${shortUuid(uuid)} missing")
            return
        }
        // No write confirmation is awaited; the sensor's reply notification is what drives the
        // next step.
        c.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        c.value = value
        val queued = g.writeCharacteristic(c)
        // Never log the password bytes past the 4-byte header.
        val shown = if (uuid == CHAR_PASSWORD)
            "${hex(value.copyOfRange(0, minOf(4, value.size)))} " +
                "<${value.size - 4} password bytes>"
        else hex(value)
        dbg("-> ${shortUuid(uuid)} $shown")
        if (!queued) emit(logLine("error",
            "Write to ${shortUuid(uuid)} REJECTED — Android refused to queue it"))
    }

    /**
     * Ends the session once; later calls return at once because teardown clears running. Events
     * are emitted before teardown and the emitter is cleared last, so the done event still reaches
     * the caller.
     */
    @JvmStatic
    fun finish(errorReason: String?) {
        if (!running) return
        if (errorReason != null) {
            emit(logLine("error", errorReason))
        }
        emit(logLine("info",
            "Session ended after ${elapsedSeconds()}$receivedCount record(s) received"))
        emitDone(errorReason == null && !cancelRequested)
        // The teardown reason is the error text, or else "cancelled" or "completed".
        val reason = errorReason ?: if (cancelRequested) "cancelled" else "completed"
        teardown(reason)
        emitter = null
    }

    /** Stops whatever is in flight, cancels the watchdogs and resumes scanning. */
    fun teardown(reason: String) {
        timeoutTask?.let { mainHandler.removeCallbacks(it) }
        warningTask?.let { mainHandler.removeCallbacks(it) }
        timeoutTask = null
        warningTask = null
        running = false
        // Bumping the session id orphans anything still queued.
        sessionId++
        closeGatt()
        appContext = null
        // Scanning resumes only if this session's suspension flag is still set.
        if (BleScanService.backfillActive) {
            BleScanService.backfillActive = false
            val svc = BleScanService.serviceInstance?.get()
            if (svc == null) {
                BleScanLog.warn("[BACKFILL] scan service gone — nothing to resume")
            } else {
                val handler = BleScanService.scanHandler
                handler.post(ScanTask(svc, 5))
                // A maintenance task follows 90 s later on the scan handler.
                handler.postDelayed(MaintenanceTask(5), 90_000L)
            }
        }
        dbg("torn down (${reason}) — scanning resumed")
    }

    /**
     * Writes to the shared scan log with a fixed prefix; these lines never reach the caller.
     */
    fun dbg(msg: String) {
        BleScanLog.log("[BACKFILL] $msg")
    }

    /**
     * Decides whether a failure should lead to a reconnect. Returns true when a reconnect was
     * scheduled or when no session is running; false tells the caller to give up, as after three
     * attempts or once the record count is known.
     */
    @JvmStatic
    fun retryIfPossible(reason: String): Boolean {
        if (!running) return true
        // Only retry while the record count has not been read yet.
        if (totalRecords < 0) {
            val attempts = connectAttempts
            // connectAttempts counts calls to connect, so attempts 0 to 2 lead to a retry.
            if (attempts < 3) {
                emit(logLine("info", "$reason — retrying (attempt ${attempts + 1}"))
                closeGatt()
                val sid = sessionId
                startStepTimeout("reconnect", CONNECT_TIMEOUT_MS)
                mainHandler.postDelayed(SessionTickTask(sid, 1), 1500)
                return true
            }
        }
        return false
    }

    /** Seconds since the session started, to one decimal. */
    @JvmStatic
    fun elapsedSeconds(): String {
        // For example, 12,345 ms gives "12.3".
        val elapsed = System.currentTimeMillis() - sessionStartMs
        return "${elapsed / 1000}.${(System.currentTimeMillis() - sessionStartMs) % 1000 / 100}"
    }

    /**
     * Clears the field before disconnecting. Exceptions from disconnect or close are swallowed, so
     * teardown always runs to the end.
     */
    fun closeGatt() {
        val g = gatt
        gatt = null
        if (g != null) {
            try {
                g.disconnect()
            } catch (_: Exception) {
            }
            try {
                g.close()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Decodes one slot's advertising params, or returns null when the payload is too short: slot
     * at byte 0, big-endian interval at bytes 1 and 2, duration at bytes 3 and 4, then the
     * optional standby, channel, triggered flag and frame type. The extended layout reads the
     * frame type at byte 9, the short one at byte 7.
     */
    fun parseAdvParams(payload: ByteArray, extended: Boolean): Map<String, Any?>? {
        val need = if (extended) 10 else 8
        if (payload.size < need) return null
        val slot = payload[0].toInt() and 0xff
        val interval = readUint16(payload, 1)
        val duration = readUint16(payload, 3)
        var o = 5
        // Extended records carry a 16-bit standby duration at offset 5.
        val standby = if (extended) {
            readUint16(payload, o).also { o += 2 }
        } else {
            null
        }
        // Channel and triggered keep their signed byte values, unlike the masked fields.
        val channel = payload[o].toInt(); o += 1
        val triggered = payload[o].toInt(); o += 1
        val frameType = payload[o].toInt() and 0xff
        return buildMap {
            put("slot", slot)
            put("adv_interval_ms", interval)
            put("adv_duration_s", duration)
            if (standby != null) put("standby_duration_s", standby)
            put("", channel)
            put("", triggered)
            put("frame_type", frameType)
            put("frame_type_name", describeFrameType(frameType))
        }
    }

    /**
     * Names a slot frame type for logs and events; unknown codes fall back to a hex form.
     */
    fun describeFrameType(type: Int): String = when (type) {
        128 -> "Sensor info"
        112 -> "T&H info"
        0 -> "UID"
        16 -> "URL"
        32 -> ""
        80 -> "iBeacon"
        255 -> "No data"
        else -> "unknown (0x${"".format(type.toByte())})"
    }

    /** Sets slot 0's advertising interval to 10000 ms unless it already is. */
    @JvmStatic
    fun setAdvInterval(g: BluetoothGatt) {
        // The step is set first so the reply to the write below is handled as step 6.
        configStep = 6
        val current = slot0Params
        if (current != null && current.size >= 10) {
            val interval = readUint16(current, 1)
            if (interval == 10000) {
                emit(logLine("info", "Adv interval already 10000ms — leaving it"))
                setBatteryMode(g)
                return
            }
            val params = current.copyOf()
            // 39 and 16 are the big-endian bytes of 0x2710, which readUint16 reads as 10000.
            params[1] = 39
            params[2] = 16
            // The write frame is four header bytes followed by the full params copy; 10 params
            // bytes give a 14-byte frame with length byte 10.
            val frame = ByteArray(params.size + 4)
            frame[0] = -22
            frame[1] = 1
            frame[2] = 52
            frame[3] = params.size.toByte()
            params.copyInto(frame, 4)
            emit(logLine("info", "Setting slot 0 adv interval to 10000ms (was $interval"))
            startStepTimeout("set-adv", CONNECT_TIMEOUT_MS)
            writeParams(g, frame)
            return
        }
        emit(logLine("info", "Slot 0 params unknown — leaving the interval alone"))
        // Without the raw slot 0 params there is nothing to rewrite, so the chain moves on to the
        // battery mode.
        setBatteryMode(g)
    }

    /** Sets the battery mode to 1 (percent) unless it already is. */
    @JvmStatic
    fun setBatteryMode(g: BluetoothGatt) {
        // The step is set first so the reply is handled as step 8.
        configStep = 8
        val current = values["battery_mode"]
        // values holds a Long here only when the first pass decoded a payload of four bytes or
        // fewer.
        if (current is Long && current.toInt() == 1) {
            emit(logLine("info", "Battery mode already 1 (percent) — leaving it"))
            syncClock(g)
            return
        }
        emit(logLine("info", "Setting battery mode to 1 (percent), was ${current ?: "unknown"}"))
        startStepTimeout("set-batt", CONNECT_TIMEOUT_MS)
        // Payload bytes 4 to 7 encode 1 in big-endian order.
        writeParams(g, byteArrayOf(-22, 1, 108, 4, 0, 0, 0, 1))
    }

    @JvmStatic
    fun syncClock(g: BluetoothGatt) {
        // Step 4 is set first, so the acknowledgement starts the re-read.
        configStep = 4
        val nowSec = System.currentTimeMillis() / 1000
        // Seconds since the epoch, big-endian in bytes 4 to 7; toByte keeps the low 8 bits of each
        // shift.
        val payload = byteArrayOf(-22, 1, 62, 4, (nowSec shr 24).toByte(), (nowSec shr 16).toByte(), (nowSec shr 8).toByte(), nowSec.toByte())
        emit(logLine("info", "Syncing the sensor clock to the phone (UTC $nowSec)"))
        startStepTimeout("sync-time", CONNECT_TIMEOUT_MS)
        writeParams(g, payload)
    }

    /** Reads the next config key; after the last one, moves on to the changes or the password. */
    @JvmStatic
    fun readNextConfig(g: BluetoothGatt) {
        // After the last item: in pass 2 (step 5) the password step follows; otherwise pass 1 is
        // over and the apply chain starts.
        if (configIndex >= configItems.size) {
            if (configStep == 5) {
                emitConfigSnapshot(2)
                // The params reply handler has no branch for step 3; the password change reply
                // arrives on the password characteristic.
                configStep = 3
                val current = currentPassword()
                // Ends successfully when no new password was requested or the candidate in use
                // already equals it.
                if (password.isEmpty() || current == password) {
                    if (password.isNotEmpty()) {
                        emit(logLine("info", "Password already correct — leaving it"))
                    }
                    finish(null)
                    return
                }
                if (g.getService(SERVICE_UUID)?.getCharacteristic(CHAR_PASSWORD) == null) {
                    emit(logLine("error", "No AA04 characteristic — cannot change the password"))
                    finish(null)
                    return
                }
                val bytes = password.toByteArray(Charsets.UTF_8)
                // Four header bytes with key 82, then the UTF-8 password; the length byte is the
                // byte count, 6 for "abc123".
                val frame = ByteArray(bytes.size + 4)
                frame[0] = -22
                frame[1] = 1
                frame[2] = 82
                frame[3] = bytes.size.toByte()
                bytes.copyInto(frame, 4)
                emit(logLine("info", "Changing the sensor password (${bytes.size} bytes)"))
                startStepTimeout("set-password", CONNECT_TIMEOUT_MS)
                writeCharacteristic(g, CHAR_PASSWORD, frame)
                return
            }
            emitConfigSnapshot(1)
            // Step 1 handles the reply to the write below.
            configStep = 1
            val rate = values["th_sample_rate"]
            // A first-pass value of 60 skips straight to setAdvInterval.
            if (rate is Long && rate.toInt() == 60) {
                emit(logLine("info", "Sample rate already 60s — leaving it"))
                setAdvInterval(g)
                return
            }
            emit(logLine("info", "Setting the logging interval to 60s (was ${rate ?: "unknown"})"))
            startStepTimeout("set-rate", CONNECT_TIMEOUT_MS)
            writeParams(g, byteArrayOf(-22, 1, 65, 4, 0, 0, 0, 60))
            return
        }
        // Keys known to go unanswered are marked as skipped and passed over without a request.
        while (configIndex < configItems.size && unansweredKeys.contains(configItems[configIndex].key)) {
            values[configItems[configIndex].name] = "(skipped — key unanswered)"
            configIndex++
        }
        if (configIndex >= configItems.size) {
            // Recursing once handles the case where skipping used up the rest of the list.
            readNextConfig(g)
            return
        }
        val item = configItems[configIndex]
        emit(logLine("info", "Reading ${configIndex + 1}/${configItems.size}: ${item.name}"))
        // Each config read gets only 5 s.
        startStepTimeout("config-${item.name}", 5_000L)
        val slot = item.slot
        // Read requests set byte 1 to 0 and send length 0, or length 1 with the slot number for
        // per-slot items.
        writeParams(g,
            if (slot == null) byteArrayOf(-22, 0, item.key.toByte(), 0)
            else byteArrayOf(-22, 0, item.key.toByte(), 1, slot.toByte()))
    }

    /**
     * Single exit for every event: logs a readable line, stores it in logBuffer under a sequence
     * number and forwards the event to emitter. Log events show their message; other events show
     * their kind and fields, leaving out records, kind, type and password.
     */
    @JvmStatic
    fun emit(event: Map<String, Any?>) {
        val kind = event["kind"]
        val level = if (kind == "log") (event["level"] as? String) ?: "info" else "data"
        val line = if (kind == "log") {
            event[""].toString()
        } else {
            val shown = LinkedHashMap<String, Any?>()
            for ((key, v) in event) {
                if (key != "records" && key != "kind" && key != "type" && key != "password") {
                    shown[key] = v
                }
            }
            "($kind) $shown"
        }
        dbg(line)
        val seq = appendLog(level, line)
        val sink = emitter
        // Once finish has cleared the emitter, events survive only in the buffer.
        if (sink == null) {
            appendLog("error", "(no emitter attached — that line reached the panel only through the fallback log)")
            return
        }
        val attached = BleScanService.sessionState != null
        // Logs only when the channel state changes, not on every event.
        if (attached != eventChannelAttached) {
            eventChannelAttached = attached
            appendLog("error",
                if (attached) "(event channel attached — live updates resumed)"
                else "(event channel not attached — panel is running on the polled fallback)")
        }
        // Config and verify events get type "cfg", which replaces the type already in the map.
        val tagged = if (mode == CMD_CONFIG || mode == CMD_VERIFY) event + ("type" to "cfg") else event
        // Uses the same sequence number as the buffered line, so the two can be matched.
        sink(tagged + ("seq" to seq))
    }

    /**
     * Turns "0000aa01-0000-1000-8000-00805f9b34fb" into "AA01"; other UUIDs are returned in full,
     * upper case.
     */
    @JvmStatic
    fun shortUuid(uuid: UUID): String {
        val s = uuid.toString().uppercase()
        return if (s.startsWith("0000") && s.length >= 8) s.substring(4, 8) else s
    }

    private const val CMD_BACKFILL = "backfill"
    private const val CMD_CONFIG = "config"
    private const val CMD_VERIFY = "verify"
    private const val CONNECT_TIMEOUT_MS = 20_000L

    /**
     * Space-separated lower-case hex, or "(empty)" when there are no bytes.
     */
    fun hex(bytes: ByteArray): String =
        bytes.joinToString(" ") { "%02x".format(it) }.ifEmpty { "(empty)" }

    /**
     * Big-endian: bytes 0x27 0x10 give 10000. Throws if fewer than two bytes remain from offset.
     */
    fun readUint16(bytes: ByteArray, offset: Int): Int =
        (bytes[offset + 1].toInt() and 0xff) or ((bytes[offset].toInt() and 0xff) shl 8)

    /** Big-endian, up to four bytes, stopping at the end of the array. */
    fun readUint32(bytes: ByteArray, offset: Int): Long {
        // For example, [0x01, 0x2C] read from offset 0 gives 300, since only two bytes are
        // available.
        val end = minOf(bytes.size, offset + 4)
        var result = 0L
        for (i in offset until end) {
            result = (result shl 8) or (bytes[i].toLong() and 0xffL)
        }
        return result
    }

    /** Sequence-numbered lines kept for the panel, at most MAX_LOG of them. */
    fun appendLog(level: String, msg: String): Int {
        // Sequence numbers start at 1 and keep counting across sessions, because start does not
        // reset them.
        logSeq++
        val seq = logSeq
        val buf = logBuffer
        synchronized(buf) {
            // Drops the oldest line once 800 are held, so the buffer never grows past MAX_LOG.
            if (buf.size >= MAX_LOG) buf.removeFirst()
            buf.addLast("$seq$level$msg")
        }
        return seq
    }
}
