package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;

import channel.EventStream;
import channel.MethodCall;
import com.soltafen.BleScanService;
import com.soltafen.MainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.SensorHubApi;

/** The Android host's part under Robolectric: starts MainActivity, the API stand-in, runs the services the app starts, keeps the main looper going. */
public final class AndroidHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final SensorHubApi api = new SensorHubApi();
    public final MainActivity activity;
    public ServiceController<BleScanService> service;
    private int startId;

    public AndroidHost(EventStream sink) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        System.setProperty("sensorhub.api", api.baseUrl());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (sink != null) {
            activity.onListen(sink);
        }
    }

    /** The UI calls a method of the app's channel: the reply envelope ([result], or [code, message, details]; null: not implemented). */
    public Object call(String method, Object arguments) {
        Object[] reply = {"no reply"};
        activity.messenger.send(MainActivity.METHOD_CHANNEL, new MethodCall(method, arguments), r -> reply[0] = r);
        idle();
        return reply[0];
    }

    /** Runs what is due on the main looper and the services the app asked for. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(BleScanService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets real time pass, with the main looper's clock kept in step. */
    public void pass(Duration time) throws InterruptedException {
        for (long left = time.toMillis(); left > 0; left -= 100) {
            Thread.sleep(Math.min(100, left));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
            idle();
        }
    }
}
