// Stand-in for mobile_scanner's CameraError exception.
package scanner;

public class CameraOpenException extends Exception {
}
