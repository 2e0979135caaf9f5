// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Resolver under PlatformCallbackHandler's name; see concurrent.Resolver.
package concurrent;

public interface ResultCallback extends Resolver {
}
