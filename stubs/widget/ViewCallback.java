// Stand-in for an unknown library's view callback (only its type is used).
package widget;

public class ViewCallback {
}
