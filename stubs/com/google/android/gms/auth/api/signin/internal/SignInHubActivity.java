// Stand-in for Google Sign-In's SignInHubActivity: an Activity whose R8-named field x keeps the runners handed to it.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import signin.ActionRunner;

public class SignInHubActivity extends Activity {
    public final Runners x = new Runners();

    public static class Runners {
        public final List<ActionRunner> runners = new ArrayList<>();

        public void a(ActionRunner runner) {
            runners.add(runner);
        }
    }
}
