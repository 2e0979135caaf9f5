// Stand-in for an unknown library's deferred task: execute().
package app.dispatch;

public interface PendingTask {
    void execute();
}
