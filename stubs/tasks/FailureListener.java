// Stand-in for Play services' OnFailureListener (com.google.android.gms.tasks): onFailure(exception).
package tasks;

public interface FailureListener {
    void onFailure(Exception exception);
}
