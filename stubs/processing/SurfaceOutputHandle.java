// Stand-in for CameraX's SurfaceOutputImpl: its surface, the close-request listener it was given, and the close future completed on close.
package processing;

import android.view.Surface;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import concurrent.Completer;

import effects.OutputHandle;

import function.ValueConsumer;

public class SurfaceOutputHandle implements OutputHandle {
    public final Surface surface;
    public final AtomicReference<ValueConsumer> listener = new AtomicReference<>();
    public Completer closeCompleter;
    public boolean closed;

    public SurfaceOutputHandle(Surface surface) {
        this.surface = surface;
    }

    @Override
    public Surface getSurface(Executor executor, ValueConsumer listener) {
        this.listener.set(listener);
        return surface;
    }

    @Override
    public void close() {
        closed = true;
        if (closeCompleter != null) {
            closeCompleter.set(null);
        }
    }
}
