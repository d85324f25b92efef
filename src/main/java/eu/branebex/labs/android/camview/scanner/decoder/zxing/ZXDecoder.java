/*
 * Reads a barcode from a planar YUV camera frame by cropping a centred region sized by
 * scanAreaPercent, binarizing it with ZXing's hybrid binarizer and decoding it with one reused
 * MultiFormatReader. It first tries the crop as is, then a rotated luminance source over the same
 * rectangle. It returns the text of the first success or null. The reader is reset after each
 * attempt.
 */
package eu.branebex.labs.android.camview.scanner.decoder.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import eu.branebex.labs.android.camview.scanner.decoder.BarcodeDecoder;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class ZXDecoder implements BarcodeDecoder
{
    /**
     * These hints are set on the reader once, in the constructor: all formats, UTF-8 text and the
     * slower, more thorough search.
     */
    protected Map<DecodeHintType, Object> hints = null;
    private double scanAreaPercent = 0.7;

    private MultiFormatReader reader = null;

    public ZXDecoder()
    {
        hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, true);

        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    @Override
    public String decode(byte[] data, int width, int height)
    {
        // The crop is centred. Example: width 640 at 0.7 gives 448 / 2 = 224, so left = 320 - 224
        // = 96, right = 544 and the crop is 448 wide. Height is handled the same way.
        int cleft = width / 2 - (int) ((double) width * scanAreaPercent) / 2;
        int ctop = height / 2 - (int) ((double) height * scanAreaPercent) / 2;
        int cright = width / 2 + (int) ((double) width * scanAreaPercent) / 2;
        int cbottom = height / 2 + (int) ((double) height * scanAreaPercent) / 2;

        try
        {
            // The source takes left, top, width and height; the final true mirrors the crop
            // horizontally.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, cleft, ctop, cright - cleft, cbottom - ctop, true);
            HybridBinarizer bitmap = new HybridBinarizer(source);

            BinaryBitmap binaryBitmap = new BinaryBitmap(bitmap);
            // This uses the hints already set on the reader. When nothing is found it throws,
            // which the catch below absorbs.
            Result result = reader.decodeWithState(binaryBitmap);

            if (result != null)
            {
                return result.getText();
            }
        }
        catch (Throwable ae)
        {
            // not found in the normal orientation, try the rotated image below
        }
        finally
        {
            // Runs whether or not decoding succeeded, so each attempt and each later call starts
            // with a fresh reader state.
            reader.reset();
        }

        try
        {
            // Second attempt over the same crop rectangle, using the rotated source type.
            PlanarRotatedYUVLuminanceSource source = new PlanarRotatedYUVLuminanceSource(data, width, height, cleft, ctop, cright - cleft, cbottom - ctop, true);

            HybridBinarizer bitmap = new HybridBinarizer(source);
            BinaryBitmap binaryBitmap = new BinaryBitmap(bitmap);
            Result result = reader.decodeWithState(binaryBitmap);

            if (result != null)
            {
                return result.getText();
            }
        }
        catch (Throwable ae)
        {

        }
        finally
        {
            reader.reset();
        }

        // Reached only when neither orientation produced a result.
        return null;
    }

    /**
     * Area of a bar image to perform scan, described as a percent value of width/height of the image.
     */
    public double getScanAreaPercent()
    {
        return scanAreaPercent;
    }

    @Override
    public void setScanAreaPercent(double scanAreaPercent)
    {
        // Accepts 0.1 to 1.0 inclusive. A new value applies only to later decode calls.
        if (scanAreaPercent < 0.1 || scanAreaPercent > 1.0)
        {
            throw new IllegalArgumentException("Scan area percent must be between 0.1 (10%) to 1.0 (100%). Specified value was " + scanAreaPercent);
        }

        this.scanAreaPercent = scanAreaPercent;
    }
}
