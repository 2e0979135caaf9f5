// Stand-in for CameraX's stream-sharing virtual camera: the child use cases it serves.
package session;

import java.util.HashSet;

import camera.UseCase;

public class UseCaseTracker {
    public final HashSet<UseCase> useCases = new HashSet<>();
}
