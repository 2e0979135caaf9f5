// Stand-in for a CameraX clean-up step run when a capture session is torn down.
package core;

public interface CleanupAction {
    void perform();
}
