// Stand-in for Guava's ListenableFuture under CameraX's name; pending.FutureResult does the work.
package async;

import pending.FutureResult;

public class ListenableResult extends FutureResult {
}
