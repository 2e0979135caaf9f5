// Stand-in for CameraX's DualOpenGlRenderer: an OpenGlRenderer with a primary and a secondary input texture.
package dualeffects;

import effects.Renderer;

public class DualGlPipeline extends Renderer {
    public int primaryTextureId;
    public int secondaryTextureId;
}
