package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import errors.LocationError;

import geolocation.LocationClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import location.PlatformResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plugin.LocationListener;
import plugin.MethodResultWrapper;

import settings.LocationResult;
import settings.LocationResult.SettingsResult;
import settings.LocationResult.SettingsStates;

import tasks.Task;

@RunWith(RobolectricTestRunner.class)
public class GeolocatorGlueTest {
    final List<Object> replies = new ArrayList<>();
    final PlatformResult request = new PlatformResult(new MethodResultWrapper(replies::add));
    final List<Object> seen = new ArrayList<>();
    final LocationListener listener = new LocationListener() {
        @Override public void onLocation(Location location) { seen.add(location); }
        @Override public void onError(LocationError error) { seen.add(error); }
    };

    // Play services completes a settings check; geolocator's listener gets the task.
    void settings(Task task) {
        new PlatformCallbackHandler(0, request).onLocationStatus(task);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsPositionsAndFailuresReachTheirCallbacks() {
        LocationResult response = new LocationResult(new SettingsResult(new SettingsStates(false, true)));
        settings(new Task(response, null));
        LocationClient client = new LocationClient("every 5 s");
        new PlatformCallbackHandler(14, client).onResult(response);
        Location fix = new Location("fused");
        PlatformCallbackHandler position = new PlatformCallbackHandler(1, listener);
        position.onResult(fix);
        position.onFailure(new IllegalStateException("no fix"));
        assertEquals(List.of(List.of(true)), replies);
        assertEquals("every 5 s", client.updatesRequest);
        assertEquals(List.of(fix, LocationError.errorWhileAcquiringPosition), seen);
    }

    @Test
    public void failedOrEmptySettingsCheck() {
        List<Object> disabled = Arrays.asList("locationServicesDisabled", "Location services are disabled.", null);
        settings(new Task(null, new IllegalStateException()));
        settings(new Task(new LocationResult(new SettingsResult(null)), null));
        settings(new Task(null, null));
        assertEquals(List.of(disabled, List.of(false), disabled), replies);
    }
}
