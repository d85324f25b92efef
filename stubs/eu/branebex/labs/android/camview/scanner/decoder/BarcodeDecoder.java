package eu.branebex.labs.android.camview.scanner.decoder;

/**
 * Stand-in for the scanner library's decoder contract: turns one camera frame (NV21, luminance
 * first) into the text of the code it shows, or null.
 */
public interface BarcodeDecoder {

    String decode(byte[] data, int width, int height);

    void setScanAreaPercent(double scanAreaPercent);
}
