// Stand-in for androidx.emoji2's FontRequestEmojiCompatConfig under its R8 name: a = its metadata loader.
package u0;

public class n_2 {
    public final m_2 a;

    public n_2(m_2 a) {
        this.a = a;
    }
}
