// Stand-in for Guava's / CameraX's AsyncFunction: maps a value to a future.
package futures;

import pending.FutureResult;

public interface Transformer {
    FutureResult apply(Object value);
}
