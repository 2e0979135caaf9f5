// Stand-in for geolocator's FusedLocationClient: keeps its pending request and the request it updates with.
package geolocation;

public class LocationClient {
    public Object pendingRequest;
    public Object updatesRequest;

    public LocationClient(Object pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    public void startUpdates(Object request) {
        updatesRequest = request;
    }
}
