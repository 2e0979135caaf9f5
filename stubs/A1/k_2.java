// Stand-in for androidx.emoji2's EmojiCompatInitializer background loader under its R8 name: a = the context.
package A1;

import android.content.Context;

public class k_2 {
    public final Context a;

    public k_2(Context a) {
        this.a = a;
    }
}
