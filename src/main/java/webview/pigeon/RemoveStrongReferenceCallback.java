/*
 * Function1 that inspects an Outcome. When its value is a FailedOutcome, it logs an error about
 * removing the Dart strong reference with the stored identifier. Any other outcome is ignored, and
 * Unit is returned either way.
 */
package webview.pigeon;

import android.util.Log;

import core.FailedOutcome;
import core.Outcome;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public class RemoveStrongReferenceCallback implements Function1 {

    public final long identifier;

    public RemoveStrongReferenceCallback(long identifier) {
        this.identifier = identifier;
    }

    @Override
    public final Object invoke(Object obj) {
        if (((Outcome) obj).value instanceof FailedOutcome) {
            Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + this.identifier);
        }
        return Unit.INSTANCE;
    }
}
