// Stand-in for the pigeon instance manager's finalization listener: the instance-manager API it tells Dart through.
package webview;

public class FinalizationListener {
    public final Object api;

    public FinalizationListener(Object api) {
        this.api = api;
    }
}
