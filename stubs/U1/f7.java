// Stand-in for androidx.emoji2's DefaultEmojiCompatConfig under its R8 name: a(context) = a font-request config when an emoji font provider is installed, else null.
package U1;

import android.content.Context;
import android.content.Intent;

import u0.m_2;
import u0.n_2;

public final class f7 {
    public static n_2 a(Context context) {
        Intent fontAction = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        if (context.getPackageManager().queryIntentContentProviders(fontAction, 0).isEmpty()) {
            return null;
        }
        return new n_2(new m_2());
    }
}
