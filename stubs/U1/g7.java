// Stand-in for androidx.emoji2's EmojiCompat.MetadataRepoLoaderCallback under its R8 name: a = onFailed.
package U1;

public abstract class g7 {
    public abstract void a(Throwable error);
}
