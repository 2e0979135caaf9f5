// Stand-in for Guava's ListenableFuture (as the app's AsyncFunction returns it): a future that is completed or cancelled.
package pending;

import java.util.concurrent.CompletableFuture;

public class FutureResult extends CompletableFuture<Object> {
}
