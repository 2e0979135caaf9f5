// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (an AAR class) with its R8 field names: x started / y resumed counts, T pause sent, U stop sent, W registry.
package androidx.lifecycle;

public class ProcessLifecycleOwner {
    public int x;
    public int y;
    public boolean T;
    public boolean U;
    public final LifecycleRegistry W = new LifecycleRegistry();
}
