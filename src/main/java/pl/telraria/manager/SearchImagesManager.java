/*
 * Runs paged image searches through the REST client, keeps the accumulated results in one list and
 * announces changes on the event bus: StateChanged for the loading and downloading flags, and
 * ContentChanged for a full reset or an appended range. Every new search, page request, clear or
 * download bumps requestId, and responses carrying an older id are dropped, so a slow reply cannot
 * overwrite newer results. Reading the last item posts a loadMore through the handler, which asks
 * for the page at nextStart. A separate path fetches one URL as a bitmap, saves it as a JPEG and
 * posts OnFileSaved, while a daily limit with a lock time stored in preferences gates searching.
 */
package pl.telraria.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.sw926.imagefileselector.CommonUtils;
import com.sw926.imagefileselector.ImageUtils;

import java.io.File;
import java.util.List;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import pl.telraria.app.R;
import pl.telraria.model.SearchImageResult;
import pl.telraria.model.SearchImageResultItem;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ImageLoaderBridge;

import timber.log.Timber;

public class SearchImagesManager
        implements Runnable
{

    protected RestClient client;
    protected ImageLoaderBridge imageLoaderBridge;
    protected EventBus bus;
    protected Context context;
    protected PreferencesManager_ preferencesManager;

    /**
     * Lowered by one for each accepted response and restored only in isSearchingLocked once the
     * stored lock time has passed; it is zero until a setter or that restore gives it a value.
     */
    private int searchesLimit;
    /**
     * Set true by any error on the current request; in this class only the setter clears it.
     */
    private boolean customSearchAPIError;

    public boolean hasMore() {
        // nextStart is non-null only after a response that offered another page.
        return nextStart != null;
    }

    public int getSearchesLimit() {
        return searchesLimit;
    }

    public void setSearchesLimit(int searchesLimit) {
        this.searchesLimit = searchesLimit;
    }

    public boolean isCustomSearchAPIError() {
        return customSearchAPIError;
    }

    public void setCustomSearchAPIError(boolean customSearchAPIError) {
        this.customSearchAPIError = customSearchAPIError;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public class StateChanged
    {
    }

    /**
     * Without arguments it means the whole list changed; with arguments it means count items were
     * appended at index start, which hasDetails tells apart.
     */
    public class ContentChanged
    {

        private Integer start;
        private Integer count;

        public ContentChanged(Integer start, Integer count) {
            this.start = start;
            this.count = count;
        }

        public ContentChanged() {
        }

        public Integer getCount() {
            return count;
        }

        public Integer getStart() {
            return start;
        }

        public boolean hasDetails() {
            return start != null;
        }
    }

    public class OnFileSaved
    {

        private final String file;

        public OnFileSaved(String file) {
            this.file = file;
        }

        public String getFile() {
            return file;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public SearchImagesManager() {

    }

    private final List<SearchImageResultItem> images = Lists.newArrayList();

    private String lastQuery;
    /**
     * Generation counter: callbacks compare the id they were started with against this value and
     * return early if it has moved on.
     */
    private long requestId = 0;
    private boolean loading;
    private boolean downloading;
    /**
     * Holds a strong reference to the pending target, because Picasso keeps targets only weakly
     * and one held nowhere else could be collected before its callback runs.
     */
    private Target lastTarget;
    protected String downloadError;

    private Integer nextStart;

    public void search(String query) {
        // An empty query, or one equal to lastQuery, does nothing, so the same phrase is searched
        // again only after postReload or a new query resets lastQuery.
        if (!TextUtils.isEmpty(query) && !query.equals(lastQuery)) {
            loading = true;
            downloading = false;
            notifyStateChanged();
            // Bumping the id before requesting makes any reply still in flight from the previous
            // query stale.
            requestId++;
            images.clear();
            nextStart = null;
            lastQuery = query;
            notifyContentChanged();
            // A null start marks the first page, which onSuccess treats as a full replacement.
            search(query, requestId, null);
        }
    }

    protected void search(String query, long requestId, Integer startFrom) {
        try {
            // Makes the request on the calling thread; only ApiException is routed to onError, and
            // any other exception leaves this method.
            SearchImageResult response = makeRequest(query, startFrom);
            onSuccess(response, requestId, startFrom);
        }
        catch (ApiException e) {
            onError(requestId, startFrom, e);
        }
    }

    protected SearchImageResult makeRequest(String query, Integer start) {
        return client.getApi().findImages(query, start);
    }

    protected void onError(long requestId, Integer startFrom, ApiException e) {
        // A stale reply is ignored entirely, leaving loading and nextStart as the newer request
        // set them.
        if (this.requestId != requestId) {
            return;
        }
        nextStart = null;
        loading = false;
        customSearchAPIError = true;
        notifyStateChanged();
    }

    protected void onSuccess(SearchImageResult response, long requestId, Integer startFrom) {
        if (this.requestId != requestId) {
            return;
        }
        loading = false;
        // Each accepted response counts against the daily limit, whether it is a first page or a
        // later one.
        decreaseSearchesLimit();
        notifyStateChanged();
        if (startFrom == null) {
            images.clear();
        }
        // Example: with 20 images held and a next page of 10, this is 20 and the event is
        // ContentChanged(20, 10).
        int startCount = images.size();
        images.addAll(response.getImages());
        nextStart = response.getNextStart();
        if (startFrom == null) {
            notifyContentChanged();
        }
        else {
            notifyContentChanged(startCount, response.getImages().size());
        }
    }

    public SearchImageResultItem get(int position) {
        // Asking for the last position triggers the next page; it is posted instead of called so
        // the request starts after the current caller returns.
        if (position == images.size() - 1) {
            postLoadMore();
        }
        return images.get(position);
    }

    private void postLoadMore() {
        handler.post(this);
    }

    public int countImages() {
        return images.size();
    }

    @Override
    public void run() {
        loadMore();
    }

    private void loadMore() {
        // The loading flag stops duplicate page requests while one is running, and a null
        // nextStart means there is no further page.
        if (loading) {
            return;
        }
        if (nextStart == null) {
            return;
        }
        requestId++;
        loading = true;
        notifyStateChanged();
        search(lastQuery, requestId, nextStart);
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that builds this
     * object, which must have one.
     */
    final Handler handler = new Handler();
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs the delayed search only if the phrase still differs from the last query
            // searched.
            if (!phrase.equals(lastQuery)) {
                search(phrase);
            }
        }
    };

    private String phrase;

    public void postReload(String query) {
        phrase = query;
        // Each call cancels the pending search, so only the last phrase in a burst runs: typing c,
        // ca, cat 200 ms apart searches only cat, 500 ms after the last call.
        handler.removeCallbacks(runnable);
        if (TextUtils.isEmpty(query)) {
            // Resetting lastQuery lets the same phrase start a fresh search later.
            lastQuery = null;
            nextStart = null;
            clear();
        } else {
            handler.postDelayed(runnable, 500);
        }
    }

    public void clear() {
        loading = false;
        downloading = false;
        images.clear();
        // Bumping the id makes replies still in flight stale; nextStart is not reset here, unlike
        // in postReload.
        requestId++;
        notifyStateChanged();
        notifyContentChanged();
    }


    public boolean hasDownloadError() {
        return !TextUtils.isEmpty(downloadError);
    }

    public String getDownloadError() {
        return downloadError;
    }

    public void download(String url) {
        // Bumping the id here makes any pending search reply stale while the download runs.
        requestId++;
        loading = false;
        downloadError = null;
        downloading = true;
        notifyStateChanged();
        Timber.i("download " + url);
        lastTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Timber.i("got bitmap, saveDict");
                // Checks whether a later clear or search cleared downloading while the bitmap
                // loaded; if so the bitmap is not saved.
                if (!downloading) {
                    return;
                }
                saveBitmap(bitmap, CommonUtils.generateExternalImageCacheFile(context, ".jpg"));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Timber.i("get bitmap failed");
                downloading = false;
                notifyStateChanged();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Timber.i("on prepare load");
            }
        };
        imageLoaderBridge.toBitmap(url, lastTarget);
    }

    protected void saveBitmap(Bitmap bitmap, File file) {
        try {
            Timber.i("compressing bitmap");
            // Any failure while encoding or in the success step is reported to Crashlytics and
            // turned into the stored error message instead of propagating.
            ImageUtils.saveBitmap(bitmap, file.getPath(), Bitmap.CompressFormat.JPEG, 85);
            onSaveSuccess(file.getAbsolutePath());
        }
        catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
            onDownloadError();
        }
    }

    protected void onSaveSuccess(String absolutePath) {
                Timber.i("bitmap compressed, cuccess");
                downloading = false;
                notifyStateChanged();
                bus.post(new OnFileSaved(absolutePath));
    }

    protected void onDownloadError() {
        Timber.i("compress error");
        downloading = false;
        downloadError = context.getString(R.string.save_image_error);
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        bus.post(new StateChanged());
    }

    private void notifyContentChanged() {
        bus.post(new ContentChanged());
    }

    private void notifyContentChanged(int startFrom, int count) {
        bus.post(new ContentChanged(startFrom, count));
    }

    public boolean isSearchingLocked() {
        // The stored value is an ISO local date-time one day after the last counted search.
        if (preferencesManager.searchingLockedTill().exists()) {
            String till = preferencesManager.searchingLockedTill().get();
            LocalDateTime dataTill = LocalDateTime.parse(till);
            Duration in = Duration.between(LocalDateTime.now(), dataTill);
            // A negative duration means the stored time is already in the past.
            boolean expired = in.isNegative();
            if (expired) {
                // lock period is over: restore the daily limit
                preferencesManager.searchingLockedTill().remove();
                // Falls back to 30 when no context is set.
                searchesLimit = context != null ? context.getResources().getInteger(R.integer.searches_limit_per_day) : 30;
            }
            else {
                // Returns true only while the lock time is in the future and the limit is used up.
                // Example: after 30 counted searches the limit is 0, so searching stays locked
                // until a day after the last one.
                if (searchesLimit <= 0) {
                    return true;
                }
            }
        }
        // With no stored lock time this returns false whatever the limit is.
        return false;
    }

    private void decreaseSearchesLimit() {
        Timber.d("decreaseSearchesLimit");
        // At zero nothing changes, so the lock time is not pushed further; each counted search
        // moves it to a day after that search.
        if (searchesLimit > 0) {
            searchesLimit--;
            LocalDateTime now = LocalDateTime.now();
            preferencesManager.searchingLockedTill().put(now.plusDays(1).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        }
    }

}
