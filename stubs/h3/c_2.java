// Stand-in for the pigeon instance manager under its R8 name (DispatchTask): d(instance) = containsInstance.
package h3;

public interface c_2 {
    boolean d(Object instance);
}
