// Stand-in for CameraX's CameraXExecutors: main() runs tasks on the main looper.
package support;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class ExecutorHolder {
    public static Executor main() {
        return new Handler(Looper.getMainLooper())::post;
    }
}
