// Stand-in for mobile_scanner's AlreadyStarted exception.
package scanner;

public class AlreadyStartedException extends Exception {
}
