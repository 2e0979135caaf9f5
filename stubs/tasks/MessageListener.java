// Stand-in for Play services' OnCompleteListener (com.google.android.gms.tasks), non-generic: onLocationStatus(task).
package tasks;

public interface MessageListener {
    void onLocationStatus(Task task);
}
