// Stand-in for androidx.emoji2's FontRequestMetadataLoader under its R8 name: d = lock, f = loading executor; a(callback) = load on that executor, which fails here (no font data) through the callback.
package u0;

import java.util.concurrent.Executor;

public class m_2 {
    public final Object d = new Object();
    public Executor f;

    public void a(j_2 callback) {
        Executor executor;
        synchronized (d) {
            executor = f;
        }
        executor.execute(() -> callback.a(new RuntimeException("No emoji font data on this machine.")));
    }
}
