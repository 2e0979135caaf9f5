package app.runtime;

import binding.ServiceBinding;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.graphics.Insets;

import com.pravera.flutter_foreground_task.service.ForegroundService;

import java.util.concurrent.Executor;

/**
 * Stateless static wrappers over platform APIs; each forwards its arguments to a single platform
 * call.
 */
public abstract class ApiCompat {

    /**
     * warmUp, clearCache and release have empty bodies, so calling them has no effect.
     */
    public static void warmUp() {
    }

    // ── SurfaceControl layering ──────────────────────────────────────────────
    public static void applyLayer(
        android.view.SurfaceControl.Transaction tx,
        android.view.SurfaceControl sc
    ) {
        // Layer 1000 orders this surface above sibling surfaces with lower layer values under the
        // same parent. It takes effect only when tx is applied.
        tx.setLayer(sc, 1000);
    }

    // ── ImageReader factory ────────────────────────────────────────────────────
    public static android.media.ImageReader createRgbReader(int w, int h) {
        // At most 3 images may be held acquired at once; acquiring another throws until one is
        // closed. 768 is passed through unchanged as the usage flags.
        return android.media.ImageReader.newInstance(
            w, h, android.graphics.PixelFormat.RGBA_8888, 3, 768);
    }
    /**
     * PRIVATE buffers cannot be read through Image planes. This reader allows 6 images held at
     * once, against 4 in the queued variant; both pass 256 as usage.
     */
    public static android.media.ImageReader createImageReaderBuffered(int w, int h) {
        return android.media.ImageReader.newInstance(
            w, h,
            android.graphics.ImageFormat.PRIVATE,
            6, 256);
    }
    public static android.media.ImageReader createImageReaderQueued(int w, int h) {
        return android.media.ImageReader.newInstance(
            w, h,
            android.graphics.ImageFormat.PRIVATE,
            4, 256);
    }

public static android.graphics.fonts.FontFamily.Builder createFontFamilyBuilder(
        android.graphics.fonts.Font font
    ) {
        return new android.graphics.fonts.FontFamily.Builder(font);
    }
    public static android.graphics.Typeface.CustomFallbackBuilder createFallbackBuilder(
        android.graphics.fonts.FontFamily family
    ) {
        return new android.graphics.Typeface.CustomFallbackBuilder(family);
    }
public static void clearCache() {
    }

    // ── SurfaceControl hide ─────────────────────────────────────────────────
    public static void hideSurface(
        android.view.SurfaceControl.Transaction tx,
        android.view.SurfaceControl sc
    ) {
        // The surface stops rendering once tx is applied, but it is not released.
        tx.setVisibility(sc, false);
    }
    public static Insets bottomInsets(final int bottom) {
        // Only the bottom edge is set; left, top and right are zero.
        return Insets.of(0, 0, 0, bottom);
    }
public static void release() {
    }

    // -------------------------------------------------------------------------
    // Foreground service types in startForeground
    // -------------------------------------------------------------------------

    /**
     * Calls startForeground with the foreground service types declared in the manifest.
     */
    public static void startForegroundNotification(
        ForegroundService service,
        int notificationId,
        android.app.Notification notification
    ) {
        // FOREGROUND_SERVICE_TYPE_MANIFEST passes every type declared for this service in the
        // manifest, not a fixed subset.
        service.startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
    }

public static void addFallbackFamily(
        android.graphics.Typeface.CustomFallbackBuilder builder,
        android.graphics.fonts.FontFamily family
    ) {
        builder.addCustomFallback(family);
    }

    // ── Typeface fallback builder ──────────────────────────────────────────
    public static void applySystemFallback(
        android.graphics.Typeface.CustomFallbackBuilder builder,
        String familyName
    ) {
        // Glyphs missing from the custom families fall back to the system family with this name.
        builder.setSystemFallback(familyName);
    }

    // -------------------------------------------------------------------------
    // TLS session tickets
    // -------------------------------------------------------------------------

    /**
     * Enables TLS session tickets on the given socket.
     */
    public static void enableSessionTickets(javax.net.ssl.SSLSocket socket) {
        // Throws IllegalArgumentException for sockets that the platform TLS provider did not
        // create.
        android.net.ssl.SSLSockets.setUseSessionTickets(socket, true);
    }

    // ── bindService with flags and executor ───────────────────────────────────
    public static boolean bindServiceCompat(
        Context context,
        android.content.Intent intent,
        final Executor executor,
        final ServiceBinding conn
    ) {
        // The flags value is passed unchanged, and callbacks on conn run on executor. A false
        // result means the bind was not made.
        return context.bindService(intent, 4225, executor, conn);
    }
}
