package app.runtime;

import android.graphics.Paint;
import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;

public abstract class TextApiCompat {

    public static void init() { }

    // ── Foreground service behaviour ──────────────────────────────────────
    public static void applyForegroundBehavior(
        android.app.Notification.Builder b
    ) {
        // IMMEDIATE shows the foreground-service notification at once instead of allowing the
        // platform's short deferral.
        b.setForegroundServiceBehavior(
            android.app.Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }

    // ── SurfaceControl draw-sync ──────────────────────────────────────────
    public static void applyDrawTransaction(
        android.view.AttachedSurfaceControl asc,
        android.view.SurfaceControl.Transaction tx
    ) {
        // tx is applied together with the next frame drawn for this surface, so its changes appear
        // in sync with that frame.
        asc.applyTransactionOnDraw(tx);
    }
public static Font getFirstFont(
        PositionedGlyphs glyphs
    ) {
        // Index 0 is the first shaped glyph; this throws if the run produced no glyphs.
        return glyphs.getFont(0);
    }
    public static PositionedGlyphs shapeSpace(final Paint paint) {
        // Shapes a single space, left to right, with no surrounding context. With getFirstFont
        // this gives the font the paint resolves for a space.
        return TextRunShaper.shapeTextRun(
            " ", 0, 1, 0, 1, 0f, 0f, false, paint
        );
    }
public static android.graphics.fonts.Font.Builder createFontBuilder(
        android.graphics.fonts.Font font
    ) {
        return new android.graphics.fonts.Font.Builder(font);
    }

}
