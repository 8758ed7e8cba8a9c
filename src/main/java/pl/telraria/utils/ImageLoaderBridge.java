/*
 * Loads images into views and bitmaps through Glide and Picasso. load resolves the given string in
 * steps: an empty value clears the view, a bare name becomes a profile image file URI, and an
 * android.resource URI is set directly with a scale type taken from the Options flags. Anything
 * else goes to Glide after fixUrl. toBitmap uses the Picasso singleton configured in setup, with a
 * memory cache sized from the heap class and the RestClient's HTTP client.
 */
package pl.telraria.utils;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import pl.telraria.app.App;
import pl.telraria.manager.ProfileManager;
import pl.telraria.manager.StorageManager;
import pl.telraria.network.RestClient;

import timber.log.Timber;

public class ImageLoaderBridge {
    public static final String ANDROID_RESOURCE = "android.resource://";
    public static final String FORWARD_SLASH = "/";

    /**
     * Marks images kept in common packets; fixUrl maps such URLs to local files through
     * storageManager, and isFromPackage tests for it.
     */
    private static final String PACKAGE_PREFIX = "mpkg://";

    protected App context;

    protected ActivityManager am;

    protected RestClient restClient;

    protected ProfileManager profileManager;

    protected StorageManager storageManager;

    /**
     * Picasso.setSingletonInstance throws IllegalStateException once a singleton exists, so a
     * repeated setup keeps the first instance.
     */
    protected void setup() {
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context).memoryCache(
                    new LruCache(calculateMemoryCacheSize()))
                                                 .downloader(new OkHttpDownloader(
                                                         restClient.getHttpClient()))
                                                 .loggingEnabled(false)
                                                 .build());
        } catch (IllegalStateException e) {
            //do nothing
        }

        new Runnable() {
            public void run() {
                cancel(new ImageView(context));
            }
        };
    }

    /**
     * Uses the large heap class when the manifest asks for a large heap. Example: a memory class
     * of 256 gives 268435456 / 7 = 38347922 by integer division, times 2 = 76695844 bytes, about
     * two sevenths of the heap.
     */
    private int calculateMemoryCacheSize() {
        int memoryClass = am.getMemoryClass();
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        if (largeHeap) {
            memoryClass = am.getLargeMemoryClass();
        }
        return (1024 * 1024 * memoryClass / 7) * 2;

    }

    private Uri resourceIdToUri(int resId) {
        return Uri.parse(
                ANDROID_RESOURCE + context.getPackageName() + FORWARD_SLASH + resId);
    }

    public String resourceUri(int resId) {
        return Uri.parse(
                ANDROID_RESOURCE + context.getPackageName() + FORWARD_SLASH + resId).toString();
    }

    /**
     * Goes through the resource URI so the four-argument load takes its resource branch; no
     * callback is attached.
     */
    public void load(ImageView image, int resId, long options) {
        load(image, resourceIdToUri(resId).toString(), options, null);
    }

    public void load(ImageView image, String image_url, long options) {
        load(image, image_url, options, null);
    }

    /**
     * Width is capped at 2048 with height 0, keeping the aspect ratio, and onlyScaleDown leaves
     * smaller images at their own size.
     */
    public void toBitmap(final String imageUrl, final Target imageTarget) {
        Picasso.with(context).load(imageUrl).resize(2048, 0).onlyScaleDown().into(imageTarget);
    }

    /**
     * A null view is ignored; otherwise Glide clears any pending or shown request on it.
     */
    public void cancel(ImageView image) {
        if (image == null) {
            return;
        }
        Glide.with(context).clear(image);
    }

    public abstract static class ImageLoadedCallback {
        public abstract void onSuccess();

        public abstract void onError();
    }

    public void load(ImageView image, String image_url, long options,
                     final ImageLoadedCallback callback) {
        if (image == null) {
            throw new NullPointerException("image is null");
        }

        // Null or empty URL: the pending load and the drawable are cleared and the callback, if
        // any, gets onError.
        if (TextUtils.isEmpty(image_url)) {
            cancel(image);
            image.setImageDrawable(null);
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        // A value with no scheme is treated as a profile image file name, for example "a.png"
        // becomes a file URI from profileManager.getImageFile.
        if (!image_url.contains("://")) {
            image_url = Uri.fromFile(profileManager.getImageFile(image_url)).toString();
        }

        if (image_url.startsWith(ANDROID_RESOURCE)) {
            // The path "/123" becomes "123" and then 123. CENTER_CROP wins when both scale flags
            // are set, and the callback succeeds at once without Glide.
            int res = Integer.parseInt(Uri.parse(image_url)
                                               .getPath()
                                               .replace(FORWARD_SLASH, ""));
            if ((options & Options.CENTER_CROP) != 0) {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if ((options & Options.CENTER_INSIDE) != 0) {
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            image.setImageResource(res);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        RequestBuilder<Drawable> request = Glide.with(context).load(fixUrl(image_url));

        // noTransformation turns off Glide's default transforms, so the Options flags have no
        // effect on this path.
        request.apply(RequestOptions.noTransformation());

        if (callback != null) {
            // Both listener methods return false, so Glide still puts the result or the error into
            // the view after the callback runs.
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                                            com.bumptech.glide.request.target.Target<Drawable> target,
                                            boolean isFirstResource) {
                    callback.onError();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                                               com.bumptech.glide.request.target.Target<Drawable> target,
                                               DataSource dataSource,
                                               boolean isFirstResource) {
                    callback.onSuccess();
                    return false;
                }
            });
        }

        request.into(image);
    }

    String fixUrl(String url) {
        Timber.v(" " + url);
        if (url == null) {
            return null;
        }
        if (url.startsWith("//")) {
            return "http:" + url;
        } else if (url.startsWith(PACKAGE_PREFIX)) {
            return Uri.fromFile(storageManager.getCommonPacketImageFile(url)).toString();
        }
        return url;
    }

    public boolean isFromPackage(String url) {
        return null != url && url.startsWith(PACKAGE_PREFIX);
    }

    /**
     * Bit flags combined with | into one long; load tests them with &.
     */
    public class Options {

        /**
         * Empty options
         */
        public static final long NONE = 0;

        /**
         * Indicates that the loaded image should be center cropped
         */
        public static final long CENTER_CROP = 1L << 0;

        /**
         * Indicates that the loaded image should be center inside
         */
        public static final long CENTER_INSIDE = 1L << 1;

        public static final long NO_FADE = 1L << 2;

        public static final long NO_PLACEHOLDER = 1L << 3;

        public static final long NO_FIT = 1L << 4;

    }

    public interface DownloadListener {
        void onSuccess(Bitmap result);

        void onError();
    }
}
