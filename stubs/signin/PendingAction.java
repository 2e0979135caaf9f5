// Stand-in for Google Sign-In's pending action (only its type is used).
package signin;

public class PendingAction {
}
