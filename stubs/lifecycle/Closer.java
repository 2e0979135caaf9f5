// Stand-in for ML Kit's BarcodeScanner as a Closeable (closed by mobile_scanner after analyzeImage).
package lifecycle;

public interface Closer {
    void close();
}
