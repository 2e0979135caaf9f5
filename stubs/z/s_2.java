// Stand-in for an R8-named camera-core result object that DispatchTask kind 1 hands on.
package z;

public class s_2 {
}
