// Stand-in for the merged lambda that pushes a source's value into a MediatorLiveData: keeps its kind and mediator.
package observe;

public class StateRelay {
    public final int kind;
    public final MediatedState mediator;

    public StateRelay(int kind, MediatedState mediator) {
        this.kind = kind;
        this.mediator = mediator;
    }
}
