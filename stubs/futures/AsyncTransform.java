// Stand-in for CameraX's AsyncFunction under CallbackAdapter's name; see futures.Transformer.
package futures;

public interface AsyncTransform extends Transformer {
}
