package app.runtime;

import actions.ServiceAction;

import kotlin.jvm.functions.Function0;

import launch.StarterType;

import messaging.ChannelInvoker;

import tasks.PendingAction;

import kotlin.Unit;

/**
 * Three steps, selected by index: 0 runs the pending action, 1 sends onStart, and any other value
 * finishes start-up.
 */
public final class TaskStartAction implements Function0 {
    public final int index;
    public final TaskController owner;
    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                PendingAction pendingAction = (PendingAction) this.owner.pendingAction;
                pendingAction.run();
                return Unit.INSTANCE;
            case 1:
                TaskController controller = this.owner;
                StarterType starter;
                switch (((ServiceAction) controller.startAction).name) {
                    // Only start, restart and update requested through the API count as DEVELOPER;
                    // every other action is SYSTEM.
                    case "com.pravera.flutter_foreground_task.action.api_start":
                    case "com.pravera.flutter_foreground_task.action.api_restart":
                    case "com.pravera.flutter_foreground_task.action.api_update":
                        starter = StarterType.DEVELOPER;
                        break;
                    default:
                        starter = StarterType.SYSTEM;
                }
                // The channel receives the ordinal, so reordering StarterType changes the value
                // sent.
                Integer starterIndex = starter.ordinal();
                TaskStartAction afterStart = new TaskStartAction(controller, 2);
                // Step 2 runs after onStart replies, whatever the reply; success, error and not
                // implemented all trigger it.
                CallbackAdapter callback = new CallbackAdapter(afterStart);
                ((ChannelInvoker) controller.channel).call("onStart", starterIndex, callback);
                TaskCallbackGroup callbackGroup = (TaskCallbackGroup) controller.callbacks;
                // Listeners get the starter right after the call is sent, without waiting for the
                // reply.
                callbackGroup.updateMode(starter);
                return Unit.INSTANCE;
            default:
                TaskController service = this.owner;
                // Completion is skipped if the controller was destroyed while onStart was pending.
                if (!service.destroyed) {
                    service.onStartCompleted();
                }
                return Unit.INSTANCE;
        }
    }

	public TaskStartAction(TaskController owner, int index) {
        this.index = index;
        this.owner = owner;
    }
}
