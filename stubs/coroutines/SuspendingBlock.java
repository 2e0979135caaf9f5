// Stand-in for Kotlin's SuspendLambda (kotlin.coroutines.jvm.internal): a ContinuationImpl, without SuspendLambda's typed Function supertype, which clashes with RepeatTaskJob's raw `implements Function2`.
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class SuspendingBlock extends ContinuationImpl {
    // arity: nothing here reads it back.
    public SuspendingBlock(int arity, Continuation<Object> completion) {
        super(completion);
    }
}
