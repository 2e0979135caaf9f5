// Stand-in for a webview_flutter_android pigeon API (PigeonApiXxx) whose pigeon_defaultConstructor Dart calls: its registrar.
package webview;

public class ApiHost {
    public final ClassRegistrar registrar;

    public ApiHost(ClassRegistrar registrar) {
        this.registrar = registrar;
    }
}
