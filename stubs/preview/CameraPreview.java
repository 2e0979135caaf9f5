// Stand-in for mobile_scanner's camera controller: its listeners, preview texture and busy flag.
package preview;

import io.flutter.view.TextureRegistry;

public class CameraPreview {
    public boolean busy;
    public Object frameListener;
    public Object streamListener;
    public TextureRegistry.SurfaceTextureEntry textureEntry;
}
