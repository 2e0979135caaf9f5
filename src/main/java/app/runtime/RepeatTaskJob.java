package app.runtime;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import messaging.ChannelInvoker;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;

import android.util.Log;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

/**
 * One repeat tick that notifies the channel and then the listeners. It never suspends.
 */
public final class RepeatTaskJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TaskController service;

    public RepeatTaskJob(TaskController controller, Continuation completion) {
        super(2, completion);
        this.service = controller;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new RepeatTaskJob(this.service, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        // A failed incoming result is rethrown here, before any call is made.
        ResultKt.throwOnFailure(result);
        TaskController controller = this.service;
        // Exceptions are logged, not rethrown. If the channel call throws, the listeners' onRepeat
        // is skipped for this tick.
        try {
            ((ChannelInvoker) controller.channel).call("onRepeatEvent", null, null);
            ((TaskCallbackGroup) controller.callbacks).onRepeat();
            return unit;
        } catch (Exception e) {
            int logResult = Log.e("h", "repeatTask", e);
            return new Integer(logResult);
        }
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        // Each invocation builds a fresh instance bound to the given completion, then runs it
        // directly.
        return ((RepeatTaskJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
