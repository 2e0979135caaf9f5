// Stand-in for androidx.emoji2's FontRequestMetadataLoader under its R8 name: d = lock, f = loading executor; a(callback) = load, keeping the callback.
package u0;

import java.util.concurrent.Executor;

public class m_2 {
    public final Object d = new Object();
    public Executor f;
    public j_2 callback;

    public void a(j_2 callback) {
        this.callback = callback;
    }
}
