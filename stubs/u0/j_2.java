// Stand-in for androidx.emoji2's loader callback under its R8 name: forwards a failure, then shuts the loading executor down.
package u0;

import java.util.concurrent.ThreadPoolExecutor;

import U1.g7;

public class j_2 extends g7 {
    public final g7 callback;
    public final ThreadPoolExecutor executor;

    public j_2(g7 callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void a(Throwable error) {
        try {
            callback.a(error);
        } finally {
            executor.shutdown();
        }
    }
}
