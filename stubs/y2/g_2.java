// Stand-in for flutter_blue_plus's LogLevel under its R8 name.
package y2;

public enum g_2 {
    WARNING
}
