// Stand-in for an R8-named entry with an id (e) and a LiveData (o) that DispatchTask kind 2 removes an observer from.
package F;

public class C_2 {
    public final String id;
    public final androidx.lifecycle.C_2 liveData;

    public C_2(String id, androidx.lifecycle.C_2 liveData) {
        this.id = id;
        this.liveData = liveData;
    }

    public String e() {
        return id;
    }

    public androidx.lifecycle.C_2 o() {
        return liveData;
    }
}
