// Stand-in for mobile_scanner's method handler: the result of the pending analyzeImage call.
package scanner;

public class BarcodeScanner {
    public Object pendingResult;
}
