// Stand-in for flutter_foreground_task's service action: the action name the service was started with.
package actions;

public class ServiceAction {
    public final String name;

    public ServiceAction(String name) {
        this.name = name;
    }
}
