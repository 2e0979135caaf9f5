// Stand-in for CameraX's initAndRetryRecursively step: initialises the runtime with its config, then completes the init completer.
package camera;

import java.util.concurrent.Executor;

import concurrent.Completer;

import config.RuntimeConfig;

public class InitTask implements Runnable {
    public final CameraRuntime runtime;
    public final RuntimeConfig config;
    public final Completer completer;

    // executor, attempt and startMs serve retries, which this init (it cannot fail) never needs.
    public InitTask(CameraRuntime runtime, RuntimeConfig config, Executor executor, int attempt, Completer completer, long startMs) {
        this.runtime = runtime;
        this.config = config;
        this.completer = completer;
    }

    @Override
    public void run() {
        runtime.config = config;
        completer.set(null);
    }
}
