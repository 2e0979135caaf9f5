// Stand-in for the CameraX instance: its camera executor and the config it was initialised with.
package camera;

import java.util.concurrent.Executor;

import config.RuntimeConfig;

public class CameraRuntime {
    public final Executor executor;
    public RuntimeConfig config;

    public CameraRuntime(Executor executor) {
        this.executor = executor;
    }
}
