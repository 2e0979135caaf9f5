// Stand-in for an R8-renamed library singleton (library not identified): the instance `b` that ValueFormatter kind 5 returns.
package T;

public final class g_2 {
    public static final g_2 b = new g_2();
}
