// Stand-in for flutter_foreground_task's deferred start step: run().
package tasks;

public interface PendingAction {
    void run();
}
