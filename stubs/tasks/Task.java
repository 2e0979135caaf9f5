// Stand-in for Play services' Task (com.google.android.gms.tasks), non-generic: completes once with a result or an exception and calls the listeners added to it.
package tasks;

import java.util.ArrayList;
import java.util.List;

public class Task {
    public boolean complete;
    public Object result;
    public Exception exception;
    private final List<Runnable> listeners = new ArrayList<>();

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public Task addOnCompleteListener(MessageListener listener) {
        return add(() -> listener.onLocationStatus(this));
    }

    public Task addOnSuccessListener(ResultListener listener) {
        return add(() -> { if (exception == null) listener.onResult(result); });
    }

    public Task addOnFailureListener(FailureListener listener) {
        return add(() -> { if (exception != null) listener.onFailure(exception); });
    }

    public void setResult(Object value) {
        result = value;
        finish();
    }

    public void setException(Exception error) {
        exception = error;
        finish();
    }

    // A listener added after completion is called at once.
    private Task add(Runnable call) {
        if (complete) call.run(); else listeners.add(call);
        return this;
    }

    private void finish() {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        for (Runnable call : listeners) call.run();
        listeners.clear();
    }
}
