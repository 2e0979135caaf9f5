// Stand-in for CameraX's DeferrableSurface: a surface with closed flag, use count and a termination future completed once it is closed and unused.
package core;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import concurrent.Completer;
import concurrent.CompleterFuture;

public class ManagedSurface {
    public static final AtomicInteger totalCount = new AtomicInteger();
    public static final AtomicInteger usedCount = new AtomicInteger();

    public final Object lock = new Object();
    public boolean closed;
    public int useCount;
    public final Completer terminationCompleter = new Completer();
    public final CompleterFuture terminationFuture = terminationCompleter.future;

    public ManagedSurface() {
        totalCount.incrementAndGet();
    }

    public void release() {
        synchronized (lock) {
            if (!closed) {
                closed = true;
                if (useCount == 0) {
                    terminationCompleter.set(null);
                }
            }
        }
    }

    public void logCounts(int total, String message, int used) {
        Log.d("DeferrableSurface", message + "[total_surfaces=" + total + ", used_surfaces=" + used + "]");
    }
}
