// Stand-in for the RequestMonitor's RequestListener (CameraX camera2) under its R8 name.
package s;

public interface j_2 {
}
