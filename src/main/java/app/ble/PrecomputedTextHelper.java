/*
 * Static wrappers around Android text and image-decoder calls: creating and building
 * PrecomputedText.Params for a paint, and making an ImageDecoder allocate in software memory.
 */
package app.ble;

import android.graphics.ImageDecoder;
import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class PrecomputedTextHelper {
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void setDecoderAllocator(ImageDecoder decoder) {
        // ALLOCATOR_SOFTWARE makes the decoder produce a software-backed bitmap rather than a
        // hardware one.
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
