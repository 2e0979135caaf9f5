// Stand-in for flutter_foreground_task's ForegroundTask: its channel, listeners, start action and state.
package app.runtime;

public class TaskController {
    public Object channel;
    public Object callbacks;
    public Object pendingAction;
    public Object startAction;
    public boolean destroyed;
    public boolean startCompleted;

    public void onStartCompleted() {
        startCompleted = true;
    }
}
