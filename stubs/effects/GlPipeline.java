// Stand-in for CameraX's OpenGlRenderer under TaskRunnable's name; effects.Renderer does the work.
package effects;

public class GlPipeline extends Renderer {
}
