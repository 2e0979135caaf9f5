// Stand-in for Play services' OnSuccessListener (com.google.android.gms.tasks), non-generic: onResult(value).
package tasks;

public interface ResultListener {
    void onResult(Object value);
}
