// Stand-in for androidx.lifecycle's MediatorLiveData.Source under its R8 name: the observer (b) fed from a source LiveData.
package androidx.lifecycle;

public class B_2 implements D_2 {
    public final D_2 b;

    // The source is keyed in the mediator's map; nothing reads it back from here.
    public B_2(C_2 source, D_2 b) {
        this.b = b;
    }
}
