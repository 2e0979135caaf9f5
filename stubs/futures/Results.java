// Stand-in for CameraX's Futures helper: succeeded(value) = immediateFuture(value).
package futures;

import java.util.List;

import async.ListenableResult;

public final class Results {
    public static ListenableResult succeeded(List value) {
        ListenableResult result = new ListenableResult();
        result.complete(value);
        return result;
    }
}
