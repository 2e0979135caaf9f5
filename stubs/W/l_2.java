// Stand-in for androidx.concurrent's request future (ListenableFuture) under its R8 name; concurrent.CompleterFuture is one.
package W;

public interface l_2 {
}
