// Stand-in for CameraX's OpenGlRenderer input format.
package gl;

public enum InputFormat {
    DEFAULT,
    YUV
}
