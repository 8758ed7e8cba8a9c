// Stand-in for CommonUtils of com.sw926.imagefileselector (ImageFileSelector, not served here): new
// image files in the app's external cache, which the FileProvider of ImageCropper shares.
package com.sw926.imagefileselector;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    private static final String IMAGE_DIR = "images";

    private CommonUtils() {
    }

    /**
     * A file that does not exist yet, named from the current time, in the "images" folder of the
     * external cache (the internal cache when no external storage is mounted). extension keeps
     * its dot, e.g. ".png".
     */
    public static File generateExternalImageCacheFile(Context context, String extension) {
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        File dir = new File(cache, IMAGE_DIR);
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "img_" + stamp + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, "img_" + stamp + "_" + i + extension);
        }
        return file;
    }
}
