// Stand-in for the sign-in activity's runner lambda: the pending action it runs for the activity.
package signin;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class ActionRunner {
    public final PendingAction action;

    public ActionRunner(PendingAction action, SignInHubActivity activity) {
        this.action = action;
    }
}
