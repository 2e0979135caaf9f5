// Stand-in for geolocator's ErrorCodes: the error's name is its code, description() its text.
package errors;

public enum LocationError {
    locationServicesDisabled("Location services are disabled."),
    errorWhileAcquiringPosition("An error occurred while acquiring the position.");

    private final String description;

    LocationError(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
