// Stand-in for Play services' LocationSettingsResponse: settingsResult.states (gpsUsable, networkUsable).
package settings;

public class LocationResult {
    public final SettingsResult settingsResult;

    public LocationResult(SettingsResult settingsResult) {
        this.settingsResult = settingsResult;
    }

    // LocationSettingsResult.
    public static class SettingsResult {
        public final SettingsStates states;

        public SettingsResult(SettingsStates states) {
            this.states = states;
        }
    }

    // LocationSettingsStates.
    public static class SettingsStates {
        public final boolean gpsUsable;
        public final boolean networkUsable;

        public SettingsStates(boolean gpsUsable, boolean networkUsable) {
            this.gpsUsable = gpsUsable;
            this.networkUsable = networkUsable;
        }
    }
}
