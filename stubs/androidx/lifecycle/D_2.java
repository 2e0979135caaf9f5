// Stand-in for androidx.lifecycle's Observer under its R8 name (androidx.lifecycle.D_2).
package androidx.lifecycle;

public interface D_2 {
}
