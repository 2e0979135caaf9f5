package app.dispatch

import keyboard.KeyEventCallback

import camera.CameraRepository
import camera.ImageDiscardListener
import camera.ImageProxy

import location.PlatformResult

import util.AppLog
import thermotrack.scan.BleScanLog
import util.CaptureLogger
import util.PigeonReplies
import util.ServiceStarter

import plugin.LocationListener
import plugin.MessageReply

import channel.MethodCall
import channel.MethodCallHandler
import channel.MethodReply
import channel.PigeonCallback
import channel.PigeonHandler

import android.content.Context
import android.content.Intent
import android.location.Location
import android.util.Log

import com.google.common.util.concurrent.ListenableFuture

import com.soltafen.BleScanService
import com.soltafen.MainActivity

import webview.ApiCallback
import webview.ApiHost
import webview.ApiInterface
import webview.ClassRegistrar
import webview.pigeon.RemoveStrongReferenceCallback
import webview.PigeonException

import app.ble.BackfillController
import app.ble.EventForwarder

import concurrent.Completer
import concurrent.ResultCallback

import errors.LocationError

import futures.Transformer

import geolocation.LocationClient

import java.io.Closeable

import pigeon.PigeonUtils

import processing.PendingValue
import processing.SurfaceOutputHandle

import settings.LocationResult

import tasks.FailureListener
import tasks.MessageListener
import tasks.ResultListener
import tasks.Task

import org.json.JSONException
import org.json.JSONObject

// Shared callback: [kind] selects which behaviour is bound to [target].
open
class PlatformCallbackHandler(
    val kind: Int,
    val target: Any?,
) : ImageDiscardListener, MethodCallHandler, ResultCallback, MessageListener, FailureListener, ResultListener, Transformer, PigeonHandler, PigeonCallback {
    /**
     * Kind 6 only closes the bound Closeable whatever the status. Every other kind treats the target
     * as a PlatformResult, and each path answers it exactly once.
     */
    override fun onLocationStatus(status: Task) {
        when (kind) {
            6 -> {
                (target as Closeable).close()
                return
            }

            else -> {
                if (!status.isSuccessful) {
                    // Settings task did not succeed, so the request is failed with the
                    // location-services-disabled error and no usable flag is sent.
                    val error = LocationError.locationServicesDisabled
                    val request = target as PlatformResult
                    request.result.error(error.toString(), error.description(), null)
                    return
                }
                val response = status.result as LocationResult?
                if (response != null) {
                    val states = response.settingsResult.states
                    // Either provider is enough: true if GPS or network location is usable. A null
                    // states object counts as unusable, so the request succeeds with false rather
                    // than failing.
                    val usable = states?.gpsUsable == true || states?.networkUsable == true
                    val request = target as PlatformResult
                    request.result.success(usable)
                } else {
                    val error = LocationError.locationServicesDisabled
                    val request = target as PlatformResult
                    request.result.error(error.toString(), error.description(), null)
                }
            }
        }
    }

    /**
     * Adapts a Kotlin function to the Transformer interface. The function's return value must be a
     * ListenableFuture or the cast throws.
     */
    override fun apply(value: Any?): ListenableFuture<*> = (target as (Any?) -> Any?).invoke(value) as ListenableFuture<*>

    override fun discardImage(reader: ImageProxy) {
        try {
            // An image may still be queued after its consumer stopped. Taking the latest one and
            // closing it releases the reader's buffer so later frames are not blocked.
            val closeable: AutoCloseable? = reader.acquireLatestImage()
            if (closeable != null) {
                // Logger setup runs before the first log line, and only when there is an image to
                // report.
                AppLog.prepare()
                CaptureLogger.log("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $closeable")
                closeable.close()
            }
        } catch (exception: IllegalStateException) {
            // Ignored: no image could be acquired from the reader.
        }
    }

    /**
     * Kinds 3, 4 and 14 have their own targets. Any other kind expects a LocationListener, and the
     * value must be a non-null Location or the cast throws.
     */
    override fun onResult(value: Any?) {
        when (kind) {
            3 -> {
                (target as (Any?) -> Any?).invoke(value)
                return
            }

            4 -> {
                (target as (Any?) -> Any?).invoke(value)
                return
            }

            14 -> {
                val client = target as LocationClient
                // Kind 14 restarts updates with the request the client already holds, so no new
                // request is built here.
                client.startUpdates(client.pendingRequest)
                return
            }

            else -> {
                (target as LocationListener).onLocation(value as Location)
            }
        }
    }

    /**
     * Each kind binds a different target. Kind 11 answers key events. Kind 18 reports a failed
     * strong-reference removal. The other kinds relay the reply of a pigeon_newInstance call for
     * one proxy class, with the class name in the error.
     */
    override fun onMessage(message: Any?) {
        when (kind) {
            11 -> {
                // Defaults to not handled, so a null reply or an unparsable one still answers the
                // key event instead of leaving it pending.
                var handled = false
                if (message != null) {
                    try {
                        handled = (message as JSONObject).getBoolean("handled")
                    } catch (exception: JSONException) {
                        Log.e(
                            "KeyEventChannel",
                            "Unable to unpack JSON message: $exception",
                        )
                    }
                }
                (((target as PlatformCallbackHandler).target as KeyEventCallback)).onKeyEventHandled(
                    handled,
                )
                return
            }

            18 -> {
                val identifier = (target as RemoveStrongReferenceCallback).identifier
                // A List reply carries a result or an error. Only a list longer than one is
                // treated as an error triple of code, message and details.
                if (message is List<*>) {
                    // Indexing [2] requires at least three entries. A two-entry list passes this
                    // check but makes message[2] throw.
                    if (message.size > 1) {
                        Result.failure<Unit>(PigeonException((message[0] as String), (message[1] as String), (message[2] as String?)))
                        Log.e(
                            "PigeonProxyApiRegistrar",
                            "Failed to remove Dart strong reference with identifier: $identifier",
                        )
                    }
                } else {
                    val exception = PigeonException(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                        "",
                    )
                    Result.failure<Unit>(exception)
                    Log.e(
                        "PigeonProxyApiRegistrar",
                        "Failed to remove Dart strong reference with identifier: $identifier",
                    )
                }
                return
            }

            19 -> {
                // Kinds 19 to 28 and the default are identical except for the proxy class name and
                // channel. A new class needs its own branch so its errors are not labelled
                // HttpAuthHandler.
                val binaryMessenger = (target as ClassRegistrar).binaryMessenger
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithError(
                            PigeonException((message[0] as String), (message[1] as String), (message[2] as String?)),
                            "AndroidMessage",
                            binaryMessenger,
                        )
                    }
                } else {
                    PigeonUtils.replyWithChannelError(
                        binaryMessenger,
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.",
                        "",
                        "AndroidMessage",
                    )
                }
                return
            }

            20 -> {
                val binaryMessenger = (target as ClassRegistrar).binaryMessenger
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithError(
                            PigeonException((message[0] as String), (message[1] as String), (message[2] as String?)),
                            "Certificate",
                            binaryMessenger,
                        )
                    }
                } else {
                    PigeonUtils.replyWithChannelError(
                        binaryMessenger,
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.",
                        "",
                        "Certificate",
                    )
                }
                return
            }

            21 -> {
                val binaryMessenger = (target as ClassRegistrar).binaryMessenger
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithError(
                            PigeonException((message[0] as String), (message[1] as String), (message[2] as String?)),
                            "ClientCertRequest",
                            binaryMessenger,
                        )
                    }
                } else {
                    PigeonUtils.replyWithChannelError(
                        binaryMessenger,
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.",
                        "",
                        "ClientCertRequest",
                    )
                }
                return
            }

            22 -> {
                val binaryMessenger = (target as ClassRegistrar).binaryMessenger
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithError(
                            PigeonException((message[0] as String), (message[1] as String), (message[2] as String?)),
                            "ConsoleMessage",
                            binaryMessenger,
                        )
                    }
                } else {
                    PigeonUtils.replyWithChannelError(
                        binaryMessenger,
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.",
                        "",
                        "ConsoleMessage",
                    )
                }
                return
            }

            23 -> {
                val binaryMessenger = (target as ClassRegistrar).binaryMessenger
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithError(
                            PigeonException((message[0] as String), (message[1] as String), (message[2] as String?)),
                            "CookieManager",
                            binaryMessenger,
                        )
                    }
                } else {
                    PigeonUtils.replyWithChannelError(
                        binaryMessenger,
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.",
                        "",
                        "CookieManager",
                    )
                }
                return
            }

            24 -> {
                val binaryMessenger = (target as ClassRegistrar).binaryMessenger
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithError(
                            PigeonException((message[0] as String), (message[1] as String), (message[2] as String?)),
                            "CustomViewCallback",
                            binaryMessenger,
                        )
                    }
                } else {
                    PigeonUtils.replyWithChannelError(
                        binaryMessenger,
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.",
                        "",
                        "CustomViewCallback",
                    )
                }
                return
            }

            26 -> {
                val binaryMessenger = (target as ClassRegistrar).binaryMessenger
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithError(
                            PigeonException((message[0] as String), (message[1] as String), (message[2] as String?)),
                            "FileChooserParams",
                            binaryMessenger,
                        )
                    }
                } else {
                    PigeonUtils.replyWithChannelError(
                        binaryMessenger,
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.",
                        "",
                        "FileChooserParams",
                    )
                }
                return
            }

            27 -> {
                val binaryMessenger = (target as ClassRegistrar).binaryMessenger
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithError(
                            PigeonException((message[0] as String), (message[1] as String), (message[2] as String?)),
                            "FlutterAssetManager",
                            binaryMessenger,
                        )
                    }
                } else {
                    PigeonUtils.replyWithChannelError(
                        binaryMessenger,
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'.",
                        "",
                        "FlutterAssetManager",
                    )
                }
                return
            }

            28 -> {
                val binaryMessenger = (target as ClassRegistrar).binaryMessenger
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithError(
                            PigeonException((message[0] as String), (message[1] as String), (message[2] as String?)),
                            "GeolocationPermissionsCallback",
                            binaryMessenger,
                        )
                    }
                } else {
                    PigeonUtils.replyWithChannelError(
                        binaryMessenger,
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.GeolocationPermissionsCallback.pigeon_newInstance'.",
                        "",
                        "GeolocationPermissionsCallback",
                    )
                }
                return
            }

            else -> {
                val binaryMessenger = (target as ClassRegistrar).binaryMessenger
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithError(
                            PigeonException((message[0] as String), (message[1] as String), (message[2] as String?)),
                            "HttpAuthHandler",
                            binaryMessenger,
                        )
                    }
                } else {
                    PigeonUtils.replyWithChannelError(
                        binaryMessenger,
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.pigeon_newInstance'.",
                        "",
                        "HttpAuthHandler",
                    )
                }
                return
            }
        }
    }

    /**
     * Stores the completer on the target so the owner can complete it later. The returned string
     * is only a debug tag.
     */
    override fun attachCompleter(completer: Completer): Any? {
        when (kind) {
            2 -> {
                val repository = target as CameraRepository
                // The completer is written under the repository's lock, so other code holding that
                // lock sees it set or unset, never half-published.
                synchronized(repository.lock) {
                    repository.deinitCompleter = completer
                    return "CameraRepository-deinit"
                }
            }

            7 -> {
                val setter = target as PendingValue
                setter.completer = completer
                // The tag includes the hash code to tell apart several pending values in logs.
                return ("SettableFuture hashCode: " + (setter.hashCode()))
            }

            else -> {
                (target as SurfaceOutputHandle).closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
        }
    }

    override fun onPigeonCall(message: Any?, reply: MessageReply) {
        val api = target as ApiHost
        val args = message as List<Any?>
        // The first argument must be a Long identifier. A missing or differently typed value
        // throws before the try block and sends no reply.
        val identifierArg = args[0] as Long
        var wrapped: List<Any?>
        try {
            (api.registrar.api as ApiInterface).process(identifierArg, ApiCallback(api))
            // An empty success envelope is sent once process returns. Any later outcome goes
            // through the ApiCallback, not this reply.
            wrapped = PigeonReplies.wrap(null)
        } catch (exception: Throwable) {
            // Every throwable becomes a three-element error list: code, message and details. A
            // non-Pigeon exception uses its class name as the code and carries its cause and stack
            // trace in details.
            wrapped = if (exception is PigeonException) {
                listOf(exception.code, exception.message, exception.details)
            } else {
                listOf(
                    exception.javaClass.simpleName,
                    exception.toString(),
                    PigeonUtils.concat("Cause: ", exception.cause, ", Stacktrace: ", Log.getStackTraceString(exception)),
                )
            }
        }
        // Exactly one reply is sent on every path that gets past argument decoding.
        reply.reply(wrapped)
    }

    /**
     * Each branch answers the result once. Unknown methods get notImplemented so the caller does
     * not wait forever.
     */
    override fun onMethodCall(call: MethodCall, result: MethodReply) {
        val activity = target as MainActivity
        when (call.method) {
            "startScan" -> {
                ServiceStarter.startForegroundService(activity, Intent(activity, BleScanService::class.java))
                result.success(null)
            }

            "stopScan" -> {
                val intent = Intent(
                    activity,
                    BleScanService::class.java,
                )
                // Stopping goes through startService with a stop action, so the running service
                // receives the command as an intent.
                intent.action = "com.soltafen.BLE_STOP"
                activity.startService(intent)
                result.success(null)
            }

            "getSessionEvents" -> {
                // Copying, clearing and resetting the pending flag happen under one lock, so an
                // event added meanwhile is kept for the next call and is never lost between the
                // copy and the clear.
                val out = synchronized(BleScanService.sessionEvents) {
                    val drained = BleScanService.sessionEvents.toList()
                    BleScanService.sessionEvents.clear()
                    BleScanService.sessionEventsPending = false
                    drained
                }
                result.success(out)
            }

            "getPendingEvents" -> {
                // Each event is taken off the queue as it is copied, so one added meanwhile is kept
                // for the next call.
                val out = generateSequence { BleScanService.pendingEvents.poll() }.toList()
                result.success(out)
            }

            "getNativeLogs" -> {
                val out = synchronized(BleScanService.nativeLogs) {
                    val drained = BleScanService.nativeLogs.toList()
                    BleScanService.nativeLogs.clear()
                    drained
                }
                result.success(out)
            }

            "getNativeQueueSize" -> {
                result.success(BleScanService.uploadQueue.size)
            }

            "getDeviceHistory" -> {
                val history = ArrayList<Any?>()
                // Each device's sample list is locked while it is read. The result is a flat list
                // with one map per sample, tagged with its MAC. For example, two devices with 3
                // samples each give 6 entries.
                for ((mac, samplesList) in BleScanService.historyBuffers) {
                    synchronized(samplesList) {
                        for (sample in samplesList) {
                            history.add(
                                mapOf(
                                    "mac" to mac,
                                    "ts" to sample.first,
                                    "temp" to sample.second,
                                    "hum" to sample.third,
                                )
                            )
                        }
                    }
                }
                result.success(history)
            }

            "getTimeZoneId" -> {
                result.success(java.util.TimeZone.getDefault().id)
            }

            "setDeviceDescriptions" -> {
                // The cache is replaced, not merged. A missing argument empties it. Keys are
                // uppercased, so "aa:bb" and "AA:BB" collapse into one entry and the last one
                // wins.
                val descs = call.argument<Map<*, *>>("descriptions") ?: emptyMap<Any?, Any?>()
                BleScanService.displayNames.clear()
                for ((k, v) in descs) {
                    BleScanService.displayNames[(k as String).uppercase()] = (v as String)
                }
                result.success(null)
            }

            "setTzIndex" -> {
                // A missing index falls back to 0.
                BleScanService.tzIndex = call.argument<Int>("tz_index") ?: 0
                result.success(null)
            }

            "updateGps" -> {
                // Missing coordinates become 0.0, not "unknown". The odometer alone is left
                // unchanged when it is absent.
                BleScanService.latitude = call.argument<Double>("lat") ?: 0.0
                BleScanService.longitude = call.argument<Double>("lon") ?: 0.0
                BleScanService.accuracy = call.argument<Double>("accuracy") ?: 0.0
                BleScanService.speed = call.argument<Double>("speed") ?: 0.0
                call.argument<Number>("odometer")?.let {
                    // The odometer may arrive as an Int, a Long or a Double. toLong truncates
                    // fractions, so 12.9 becomes 12.
                    BleScanService.odometer = it.toLong()
                }
                result.success(null)
            }

            "setAuthToken" -> {
                // The token is saved before the service's copy is set, so a restart can restore
                // it. A missing token is stored as an empty string.
                val token = call.argument<String>("token") ?: ""
                activity.getSharedPreferences("thermotrack_prefs", Context.MODE_PRIVATE)
                    .edit().putString(
                        "jwt_token",
                        token,
                    ).apply()
                BleScanService.authToken = token
                // The service is held by a weak reference. If it is not running, only the
                // preference and the static field change.
                BleScanService.serviceInstance?.get()?.updateNotification()
                result.success(null)
            }

            "setShowLockedStatus" -> {
                val show = call.argument<Boolean>("enabled") ?: false
                activity.getSharedPreferences("thermotrack_prefs", Context.MODE_PRIVATE)
                    .edit().putBoolean(
                        "show_locked_status",
                        show,
                    ).apply()
                BleScanService.showLockedStatus = show
                BleScanService.serviceInstance?.get()?.updateNotification()
                result.success(null)
            }

            "setBootPrefs" -> {
                val adminOnly = call.argument<Boolean>("admin_only") ?: false
                val startupDone = call.argument<Boolean>("first_startup_done") ?: false
                activity.getSharedPreferences("thermotrack_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("admin_only", adminOnly)
                    .putBoolean("first_startup_done", startupDone)
                    .apply()
                result.success(null)
            }

            "requestBatteryOptimization" -> {
                val pm = activity.getSystemService(android.os.PowerManager::class.java)
                // The system prompt is opened only when the app is not already exempt, so repeated
                // calls do not show it again.
                if (!pm.isIgnoringBatteryOptimizations(activity.packageName)) {
                    activity.startActivity(
                        Intent(
                            android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                            android.net.Uri.parse("package:${activity.packageName}"),
                        ),
                    )
                }
                result.success(null)
            }

            "backfillStart" -> {
                // An empty MAC or an empty password list is passed through as is. The start result
                // is returned to the caller unchanged.
                val mac = call.argument<String>("mac") ?: ""
                val passwords = call.argument<List<String>>("passwords") ?: emptyList<String>()
                result.success(
                    BackfillController.start(
                        activity.applicationContext,
                        mac,
                        ArrayList(passwords),
                        "backfill",
                        EventForwarder(activity, 0),
                    ),
                )
            }

            "backfillCancel" -> {
                BleScanLog.emitSystemEvent(
                    "[BACKFILL] cancel requested (active=${BackfillController.running}, " +
                            "gen=${BackfillController.sessionId})"
                )
                // The flag is set before either branch, so a running session can notice the
                // request even if the state changes in between.
                BackfillController.cancelRequested = true
                // When idle, the done event and teardown are still sent and the emitter is
                // dropped, so the UI leaves its busy state.
                if (!BackfillController.running) {
                    BackfillController.emit(BackfillController.logEvent("info", "Nothing was running — cleaned up anyway"))
                    BackfillController.emitDone(false)
                    BackfillController.teardown("cancel-while-idle")
                    BackfillController.emitter = null
                } else {
                    BackfillController.emit(BackfillController.logEvent("error", "Cancelled by user — closing the connection"))
                    // An active session ends through finish, which owns closing the connection.
                    BackfillController.finish(null)
                }
                result.success(null)
            }

            "backfillDrainLogs" -> {
                // Drains under the buffer's lock, the same pattern as the session events.
                val out = synchronized(BackfillController.logBuffer) {
                    val drained = BackfillController.logBuffer.toList()
                    BackfillController.logBuffer.clear()
                    drained
                }
                result.success(out)
            }

            "configVerify" -> {
                // verify, config and erase reuse the backfill start path. They differ only in mode
                // string and in the forwarder channel number: backfill 0, config 1, verify 2,
                // erase 3.
                val mac = call.argument<String>("mac") ?: ""
                val passwords = call.argument<List<String>>("passwords") ?: emptyList<String>()
                result.success(
                    BackfillController.start(
                        activity.applicationContext, mac, ArrayList(passwords),
                        "verify", EventForwarder(activity, 2),
                    ),
                )
            }

            "configRead" -> {
                val mac = call.argument<String>("mac") ?: ""
                val passwords = call.argument<List<String>>("passwords") ?: emptyList<String>()
                val newPassword = call.argument<String>("new_password") ?: ""
                // The new password is set before the session starts, so the config run can read
                // it.
                BackfillController.password = newPassword
                result.success(
                    BackfillController.start(
                        activity.applicationContext, mac, ArrayList(passwords),
                        "config", EventForwarder(activity, 1),
                    ),
                )
            }

            "backfillErase" -> {
                val mac = call.argument<String>("mac") ?: ""
                val passwords = call.argument<List<String>>("passwords") ?: emptyList<String>()
                result.success(
                    BackfillController.start(
                        activity.applicationContext, mac, ArrayList(passwords),
                        "erase", EventForwarder(activity, 3),
                    ),
                )
            }

            else -> result.notImplemented()
        }
    }

    override fun onFailure(exception: Exception) {
        when (kind) {
            5 -> {
                // A null localized message falls back to toString, so the callback never receives
                // null.
                val message = exception.localizedMessage ?: exception.toString()
                (target as (String) -> Unit).invoke(message)
                return
            }

            else -> {
                // Any kind other than 5 reports a position error to a LocationListener. The
                // exception itself is not passed on.
                Log.e("Geolocator", "Error trying to get last the last known GPS location")
                (target as LocationListener).onError(
                    LocationError.errorWhileAcquiringPosition,
                )
            }
        }
    }
}
