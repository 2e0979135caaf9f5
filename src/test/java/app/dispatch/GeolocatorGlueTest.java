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

    // A settings check or a position request, answered the way geolocator listens to it.
    Task settings(Object response) {
        Task task = new Task().addOnCompleteListener(new PlatformCallbackHandler(0, request));
        task.setResult(response);
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    Task position() {
        PlatformCallbackHandler callback = new PlatformCallbackHandler(1, listener);
        return new Task().addOnSuccessListener(callback).addOnFailureListener(callback);
    }

    @Test
    public void settingsPositionsAndFailuresReachTheirCallbacks() {
        LocationClient client = new LocationClient("every 5 s");
        settings(new LocationResult(new SettingsResult(new SettingsStates(false, true))))
                .addOnSuccessListener(new PlatformCallbackHandler(14, client));
        Location fix = new Location("fused");
        position().setResult(fix);
        position().setException(new IllegalStateException("no fix"));
        assertEquals(List.of(List.of(true)), replies);
        assertEquals("every 5 s", client.updatesRequest);
        assertEquals(List.of(fix, LocationError.errorWhileAcquiringPosition), seen);
    }

    @Test
    public void failedOrEmptySettingsCheck() {
        List<Object> disabled = Arrays.asList("locationServicesDisabled", "Location services are disabled.", null);
        Task failed = new Task();
        failed.setException(new IllegalStateException());
        failed.addOnCompleteListener(new PlatformCallbackHandler(0, request));
        settings(new LocationResult(new SettingsResult(null)));
        settings(null);
        assertEquals(List.of(disabled, List.of(false), disabled), replies);
    }
}
