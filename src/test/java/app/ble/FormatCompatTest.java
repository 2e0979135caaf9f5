package app.ble;

import static org.junit.Assert.*;

import android.app.Notification;
import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.*;
import android.media.ImageReader;
import android.text.TextPaint;
import app.runtime.*;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.*;
import kotlin.collections.*;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormatCompatTest {
    static String join(Iterable<?> items, int kind) {
        return CollectionsKt.joinToString(items, ", ", "", "", -1, "...", new ValueFormatter(kind));
    }

    @Test public void formattersRenderBytesCharacteristicsAndErrorCounts() {
        byte[] bytes = {10, -1};
        assertEquals("0AFF", ArraysKt.joinToString(bytes, "", "", "", -1, "...", new ValueFormatter(0)));
        assertEquals("0A FF", ArraysKt.joinToString(bytes, " ", "", "", -1, "...", new ValueFormatter(1)));
        UUID uuid = UUID.fromString("0000aa01-0000-1000-8000-00805f9b34fb");
        assertEquals("AA01[RWwNI], AA01[]", join(List.of(new BluetoothGattCharacteristic(uuid, 62, 0),
                new BluetoothGattCharacteristic(uuid, 1, 0)), 2));
        assertEquals("meout×3, err×1", join(Map.of("timeout", 3).entrySet(), 3) + ", "
                + join(Map.of("err", 1).entrySet(), 3));
        ValueFormatter dispatcherOrNull = new ValueFormatter(4);
        assertSame(Dispatchers.getDefault(), dispatcherOrNull.invoke(Dispatchers.getDefault()));
        assertNull(dispatcherOrNull.invoke("main"));
        assertSame(T.g_2.b, new ValueFormatter(5).invoke(null));
    }

    @Test public void compatWrappersConfigureThePlatformObjects() throws Exception {
        Notification.Builder builder = new Notification.Builder(RuntimeEnvironment.getApplication(), "ch");
        TextApiCompat.applyForegroundBehavior(builder);
        assertTrue(builder.build().shouldShowForegroundImmediately());
        ImageReader rgb = ApiCompat.createRgbReader(4, 2), buffered = ApiCompat.createImageReaderBuffered(4, 2);
        assertEquals(List.of(PixelFormat.RGBA_8888, 3, 768L, ImageFormat.PRIVATE, 6),
                List.of(rgb.getImageFormat(), rgb.getMaxImages(), rgb.getUsage(), buffered.getImageFormat(), buffered.getMaxImages()));
        assertEquals(Insets.of(0, 0, 0, 9), ApiCompat.bottomInsets(9));
        PrecomputedTextHelper.buildParams(PrecomputedTextHelper.createParamsBuilder(new TextPaint()));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        int[] allocator = {-1};
        ImageDecoder.decodeBitmap(ImageDecoder.createSource(ByteBuffer.wrap(png.toByteArray())), (decoder, info, source) -> {
            PrecomputedTextHelper.setDecoderAllocator(decoder);
            allocator[0] = decoder.getAllocator();
        });
        assertEquals(ImageDecoder.ALLOCATOR_SOFTWARE, allocator[0]);
    }
}
