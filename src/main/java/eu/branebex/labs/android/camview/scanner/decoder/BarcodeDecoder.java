package eu.branebex.labs.android.camview.scanner.decoder;

/**
 * Turns one camera frame (luminance first, as in NV21) into the text of the code it shows.
 */
public interface BarcodeDecoder
{
    /**
     * @return the decoded text, or null when the frame holds no readable code
     */
    String decode(byte[] data, int width, int height);

    void setScanAreaPercent(double scanAreaPercent);
}
