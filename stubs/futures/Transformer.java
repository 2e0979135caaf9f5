// Stand-in for Guava's / CameraX's AsyncFunction: maps a value to a future.
package futures;

import com.google.common.util.concurrent.ListenableFuture;

public interface Transformer {
    ListenableFuture apply(Object value);
}
