/*
 * Static helpers that turn raw values into display text. code2D encodes a string as a barcode with
 * ZXing, and toBitmap paints the resulting BitMatrix into a bitmap. That bitmap is then compressed
 * to PNG and returned as Base64 text. The two format overloads render epoch seconds with
 * SimpleDateFormat in the default locale. localize looks up an Android string resource named by
 * the value through the context from DTContextResolver, and stringFormat wraps String.format.
 * code2D, format and localize fall back to the input or an empty string on their expected failures
 * instead of throwing.
 */
package com.lantadex.dtmodule;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DTRichContentBuilder {

  /**
   * Pattern selectors for format(long, int); LONG_DATE shares the default branch, so an unknown
   * type such as 42 also gives "dd/MMM/yy, HH:mm".
   */
  private static final int TIME = 0;
  private static final int DATETIME = 1;
  private static final int SHORT_DATE = 2;
  private static final int LONG_DATE = 3;
  private static final int EXTENDED_DATE = 4;
  private static final int EXTENDED_DATETIME = 5;
  private static final int CHECKIN_DATETIME = 6;

  /**
   * Returns Base64 PNG text, or data unchanged when data is null or empty, format is null, a size
   * is not positive, or encoding throws. Format matching is exact and case-sensitive, and any
   * unmatched name falls to QR_CODE, so "qr_code" or "QR" both give a QR code.
   */
  protected static String code2D(String data, String format, int width, int height) {
    String code2d = data;
    if ((data != null && data.length()>0) && (format != null) && (width > 0) && (height > 0)) {
      MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
      BarcodeFormat barcodeFormat;
      switch (format) {
        case "AZTEC":
          barcodeFormat = BarcodeFormat.AZTEC;
          break;
        case "CODABAR":
          barcodeFormat = BarcodeFormat.CODABAR;
          break;
        case "CODE_39":
          barcodeFormat = BarcodeFormat.CODE_39;
          break;
        case "CODE_93":
          barcodeFormat = BarcodeFormat.CODE_93;
          break;
        case "CODE_128":
          barcodeFormat = BarcodeFormat.CODE_128;
          break;
        case "DATA_MATRIX":
          barcodeFormat = BarcodeFormat.DATA_MATRIX;
          break;
        case "EAN_8":
          barcodeFormat = BarcodeFormat.EAN_8;
          break;
        case "EAN_13":
          barcodeFormat = BarcodeFormat.EAN_13;
          break;
        case "ITF":
          barcodeFormat = BarcodeFormat.ITF;
          break;
        // Both spellings select PDF_417.
        case "PDF_147":
        case "PDF_417":
          barcodeFormat = BarcodeFormat.PDF_417;
          break;
        case "UPC_A":
          barcodeFormat = BarcodeFormat.UPC_A;
          break;
        case "UPC_E":
          barcodeFormat = BarcodeFormat.UPC_E;
          break;
        case "RSS_14":
          barcodeFormat = BarcodeFormat.RSS_14;
          break;
        case "RSS_EXPANDED":
          barcodeFormat = BarcodeFormat.RSS_EXPANDED;
          break;
        default:
          barcodeFormat = BarcodeFormat.QR_CODE;
          break;
      }
      try {
        // encode throws when data breaks the chosen format's rules, for example letters for
        // EAN_13; the catch then leaves code2d holding the raw data.
        BitMatrix bitMatrix = multiFormatWriter.encode(data, barcodeFormat, width, height);
        Bitmap bitmap = toBitmap(bitMatrix);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT wraps lines, so the returned text contains newlines that consumers must
        // accept.
        code2d = Base64.encodeToString(imageBytes, Base64.DEFAULT);
      }
      catch (Exception e) {
        // on failure the raw data is returned
      }
    }
    return code2d;
  }

  /**
   * value is in seconds and is scaled to milliseconds; a zero or negative result, including a
   * product that overflows into negatives, yields "". For example, value 1 becomes 1000 ms, which
   * formats as a moment just after the epoch in the default time zone.
   */
  protected static String format(long value, int type) {
    String formatted = "";
    long timestamp = value * 1000;
    if (timestamp > 0) {
      try {
        String format;
        switch (type) {
          case TIME:
            format = "HH:mm";
            break;
          case SHORT_DATE:
            format = "dd/MMM/yy";
            break;
          case EXTENDED_DATETIME:
            format = "dd MMM yy, HH:mm";
            break;
          case CHECKIN_DATETIME:
            format = "dd/MM, HH:mm";
            break;
          case EXTENDED_DATE:
            format = "dd MMM yy";
            break;
          case DATETIME:
            format = "dd MMM, HH:mm";
            break;
          case LONG_DATE:
          default:
            format = "dd/MMM/yy, HH:mm";
            break;
        }
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; MMM
        // month names follow the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        formatted = simpleDateFormat.format(new Date(timestamp));
      } catch (Exception e) {
        // on failure an empty string is returned
      }
    }
    return formatted;
  }

  /**
   * An invalid pattern makes the constructor throw IllegalArgumentException and a null pattern
   * throws NullPointerException, and both give "".
   */
  protected static String format(long value, String format) {
    String formatted = "";
    long timestamp = value * 1000;
    if (timestamp > 0) {
      try {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        formatted = simpleDateFormat.format(new Date(timestamp));
      } catch (IllegalArgumentException | NullPointerException e) {
        // on failure an empty string is returned
      }
    }
    return formatted;
  }

  /**
   * Treats value as a string resource name in the app's package and returns its text, or value
   * unchanged when there is no context or no resource. getIdentifier returns 0 for an unknown
   * name, which the resourceId > 0 check skips.
   */
  protected static String localize(String value) {
    String localized = value;
    if (value != null) {
      Context context = DTContextResolver.getContext();
      if (context != null) {
        Resources resources = context.getResources();
        if (resources != null) {
          int resourceId = resources.getIdentifier(localized, "string", context.getPackageName());
          if (resourceId > 0) {
            try {
              localized = resources.getString(resourceId);
            } catch (Resources.NotFoundException e) {
              // keep the key as the text
            }
          }
        }
      }
    }
    return localized;
  }

  /**
   * A String[] is itself an Object[], so args becomes the varargs array: stringFormat("%s-%s",
   * "a", "b") gives "a-b". A null format or no args gives "".
   */
  protected static String stringFormat(String format, String... args) {
    String output = "";
    if (format != null && args != null && args.length > 0) {
      output = String.format(format, args);
    }
    return output;
  }

  /**
   * Fills one pixel per module in row-major order at index y*width+x, black for set modules and
   * white otherwise. RGB_565 holds black and white exactly at half the memory of ARGB_8888.
   */
  private static Bitmap toBitmap(BitMatrix result) {
    int height = result.getHeight();
    int width = result.getWidth();
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      int offset = y * width;
      for (int x = 0; x < width; x++) {
        pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
      }
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }

}
