// Stand-in for Play services' Task (com.google.android.gms.tasks), non-generic: a completed task with its result or its exception.
package tasks;

public class Task {
    public final Object result;
    public final Exception exception;

    public Task(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
