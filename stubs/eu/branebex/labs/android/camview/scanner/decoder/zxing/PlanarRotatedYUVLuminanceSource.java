package eu.branebex.labs.android.camview.scanner.decoder.zxing;

import com.google.zxing.LuminanceSource;

/**
 * Stand-in for the scanner library's rotated luminance source: the luminance plane of a YUV frame
 * turned 90 degrees clockwise (a portrait view of a landscape camera frame), then cropped to
 * left/top/width/height (clamped to the turned frame) and optionally mirrored.
 */
public final class PlanarRotatedYUVLuminanceSource extends LuminanceSource {

    private final byte[] luminance;

    public PlanarRotatedYUVLuminanceSource(byte[] yuv, int dataWidth, int dataHeight, int left, int top,
                                           int width, int height, boolean reverseHorizontal) {
        super(Math.max(1, Math.min(width, dataHeight - left)), Math.max(1, Math.min(height, dataWidth - top)));
        int w = getWidth();
        int h = getHeight();
        luminance = new byte[w * h];
        // Turned frame: its width is dataHeight, its height dataWidth; pixel (x, y) of it is
        // pixel (y, dataHeight - 1 - x) of the frame.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rx = left + x;
                int ry = top + y;
                int srcX = ry;
                int srcY = dataHeight - 1 - rx;
                int dx = reverseHorizontal ? w - 1 - x : x;
                luminance[y * w + dx] = yuv[srcY * dataWidth + srcX];
            }
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int w = getWidth();
        if (row == null || row.length < w) row = new byte[w];
        System.arraycopy(luminance, y * w, row, 0, w);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        return luminance;
    }
}
