/*
 * ListenerAdapter is a CaptureCallback that dispatches on a kind code. With kind 1 it copies each
 * capture result to the callbacks of every use case held by a weakly referenced tracker. With kind
 * 2 it stores results in a ResultMatcher under that matcher's lock. With kind 0 it reacts to
 * triggers by posting a TaskRunner to the main executor. Any other pairing of kind and method does
 * nothing.
 */
package app.dispatch;

import core.CaptureCallback;
import core.CaptureResult;
import core.SessionSetup;

import support.ExecutorHolder;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import camera.ResultMatcher;
import camera.UseCase;

import result.ResultHolder;

import session.TaggedResult;
import session.UseCaseTracker;

public final class ListenerAdapter extends CaptureCallback
{
    public final int kind;
    /**
     * For kind 1 this is a WeakReference to the tracker, set by the single-argument constructor
     * below.
     */
    public final Object target;

    public ListenerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onEvent(int captureConfigId, CaptureResult result) {
        switch (this.kind) {
            case 1:
                // The tracker is held weakly, so this adapter does not keep it alive; once it is
                // collected, events are dropped.
                UseCaseTracker tracker = (UseCaseTracker) ((WeakReference) this.target).get();
                if (tracker != null) {
                    // Forward the result to the callbacks of every tracked use case
                    Iterator it = tracker.useCases.iterator();
                    while (it.hasNext()) {
                        // Each callback gets its own TaggedResult, which wraps the same result
                        // with that use case config's tag and -1L.
                        SessionSetup setup = ((UseCase) it.next()).sessionSetup;
                        Iterator it2 = setup.config.callbacks.iterator();
                        while (it2.hasNext()) {
                            ((CaptureCallback) it2.next()).onEvent(captureConfigId, new TaggedResult(result, setup.config.tag, -1L));
                        }
                    }
                    return;
                }
                return;
            case 2:
                ResultMatcher matcher = (ResultMatcher) this.target;
                // The lock covers both the closed check and the insert, so no result is added
                // after the matcher has closed.
                synchronized (matcher.lock) {
                    if (matcher.closed) {
                        return;
                    }
                    matcher.pendingResults.put(result.key(), new ResultHolder(result));
                    // Matching runs while the lock is still held, right after the new result has
                    // been stored under its key.
                    matcher.matchImages();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onTrigger(int captureConfigId) {
        switch (this.kind) {
            case 0:
                // The work is moved to the main executor; TaskRunner kind 0 reads this adapter's
                // target there.
                ExecutorHolder.main().execute(new TaskRunner(0, this));
                return;
            default:
                return;
        }
    }

    public ListenerAdapter(UseCaseTracker tracker) {
        this.kind = 1;
        // The tracker is stored weakly, which is what the kind 1 branch unwraps with get().
        this.target = new WeakReference(tracker);
    }
}
