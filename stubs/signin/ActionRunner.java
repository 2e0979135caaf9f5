// Stand-in for the sign-in activity's runner lambda: the pending action and the activity it runs for.
package signin;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class ActionRunner {
    public final PendingAction action;
    public final SignInHubActivity activity;

    public ActionRunner(PendingAction action, SignInHubActivity activity) {
        this.action = action;
        this.activity = activity;
    }
}
