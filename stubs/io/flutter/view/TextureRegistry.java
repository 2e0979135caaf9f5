// Stand-in for Flutter's TextureRegistry (io.flutter.view): a registered texture's SurfaceTexture.
package io.flutter.view;

import android.graphics.SurfaceTexture;

public interface TextureRegistry {
    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();
    }
}
