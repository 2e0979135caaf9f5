// Stand-in for geolocator's PositionChangedCallback and ErrorCallback in one: onLocation(location), onError(error).
package plugin;

import android.location.Location;

import errors.LocationError;

public interface LocationListener {
    void onLocation(Location location);

    void onError(LocationError error);
}
