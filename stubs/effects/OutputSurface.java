// Stand-in for CameraX's SurfaceOutput: hands out its surface (keeping the close-request listener), and closes.
package effects;

import android.view.Surface;

import java.util.concurrent.Executor;

import function.ValueConsumer;

public interface OutputSurface {
    Surface getSurface(Executor executor, ValueConsumer listener);

    void close();
}
