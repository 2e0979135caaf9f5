// Stand-in for androidx.core's ResourcesCompat.FontCallback: keeps the typeface it is handed.
package text;

import android.graphics.Typeface;

public class FontTarget {
    public Typeface typeface;

    public void applyTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
