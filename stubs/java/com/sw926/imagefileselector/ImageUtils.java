// Stand-in for ImageUtils of com.sw926.imagefileselector (ImageFileSelector, not served here):
// writes a Bitmap to a file.
package com.sw926.imagefileselector;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Compresses bitmap into the file at path (quality 0-100, ignored by PNG). A failure is thrown
     * as an unchecked exception, so the caller learns that no image was written.
     */
    public static void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        try (OutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("bitmap not compressed to " + path);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot save bitmap to " + path, e);
        }
    }
}
