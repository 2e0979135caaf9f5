// Stand-in for androidx.lifecycle's MediatorLiveData.Source under its R8 name: a source LiveData and the observer fed from it.
package androidx.lifecycle;

public class B_2 implements D_2 {
    public final C_2 source;
    public final D_2 b;

    public B_2(C_2 source, D_2 b) {
        this.source = source;
        this.b = b;
    }
}
