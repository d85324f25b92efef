package app.cache;

import android.graphics.Bitmap;

/**
 * A simple cache for Bitmaps.
 */
public interface BitmapCache {

    Bitmap get(String url);

    void put(String url, Bitmap bitmap);

    int size();

    /**
     * The units of size and maxSize are left to each implementation.
     */
    int maxSize();
}
