// Stand-in for geolocator's location-service-enabled request: holds the MethodChannel result it answers.
package location;

import channel.MethodReply;

public class PlatformResult {
    public final MethodReply result;

    public PlatformResult(MethodReply result) {
        this.result = result;
    }
}
