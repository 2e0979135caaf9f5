// Stand-in for the merged lambda that pushes a source's value into a MediatorLiveData (kind 0, its mediator); nothing calls it here, as the Observer stand-in has no onChanged.
package observe;

public class StateRelay {
    public StateRelay(int kind, MediatedState mediator) {
    }
}
