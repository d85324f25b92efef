package eu.branebex.labs.android.camview.scanner.decoder.zxing;

import com.google.zxing.LuminanceSource;

/**
 * The luminance plane of a YUV frame, cropped and turned 90 degrees clockwise, so a code held
 * sideways to the camera reads upright. The result is crop height wide and crop width high.
 */
public final class PlanarRotatedYUVLuminanceSource extends LuminanceSource
{
    private final byte[] yuvData;
    private final int dataWidth;
    private final int left;
    private final int top;
    private final int cropWidth;
    private final int cropHeight;
    private final boolean reverseHorizontal;

    public PlanarRotatedYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
                                           int width, int height, boolean reverseHorizontal)
    {
        super(height, width);

        if (left + width > dataWidth || top + height > dataHeight)
        {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }

        this.yuvData = yuvData;
        this.dataWidth = dataWidth;
        this.left = left;
        this.top = top;
        this.cropWidth = width;
        this.cropHeight = height;
        this.reverseHorizontal = reverseHorizontal;
    }

    private byte pixel(int x, int y)
    {
        // Output (x, y) shows the crop's column y, read from its bottom row upwards.
        if (reverseHorizontal)
        {
            x = cropHeight - 1 - x;
        }
        return yuvData[(top + cropHeight - 1 - x) * dataWidth + left + y];
    }

    @Override
    public byte[] getRow(int y, byte[] row)
    {
        int width = getWidth();
        if (row == null || row.length < width)
        {
            row = new byte[width];
        }
        for (int x = 0; x < width; x++)
        {
            row[x] = pixel(x, y);
        }
        return row;
    }

    @Override
    public byte[] getMatrix()
    {
        int width = getWidth();
        int height = getHeight();
        byte[] matrix = new byte[width * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                matrix[y * width + x] = pixel(x, y);
            }
        }
        return matrix;
    }
}
