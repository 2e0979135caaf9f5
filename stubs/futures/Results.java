// Stand-in for CameraX's Futures helper: succeeded(value) = immediateFuture(value).
package futures;

import java.util.List;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class Results {
    public static ListenableFuture<List> succeeded(List value) {
        return Futures.immediateFuture(value);
    }
}
