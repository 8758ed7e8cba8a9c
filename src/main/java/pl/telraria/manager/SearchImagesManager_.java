/*
 * Singleton that sets up SearchImagesManager dependencies and moves its work between threads.
 * search and saveBitmap run as BackgroundExecutor tasks, so the network call and JPEG encoding
 * stay off the calling thread. onSuccess, onError, onSaveSuccess and onDownloadError are re-posted
 * through UiThreadExecutor before the base logic runs, so the state changes and bus posts that
 * results cause happen on the UI thread. Throwables raised inside the background tasks are passed
 * to the default uncaught-exception handler.
 */
package pl.telraria.manager;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.model.SearchImageResult;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ImageLoaderBridge_;

public final class SearchImagesManager_
    extends SearchImagesManager
{

    private Context appContext_;

    private Object rootFragment_;

    private static SearchImagesManager_ instance_;

    private SearchImagesManager_(Context context, Object rootFragment) {
        appContext_ = context;
        rootFragment_ = rootFragment;
    }

    private SearchImagesManager_(Context context) {
        appContext_ = context;
    }

    public static SearchImagesManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SearchImagesManager_(context.getApplicationContext());
            instance_.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init() {
        // Unlike the other collaborators, this one is created new here instead of being fetched
        // with getInstance_.
        preferencesManager = new PreferencesManager_(appContext_);
        client = RestClient_.getInstance_(appContext_);
        bus = EventBus_.getInstance_(appContext_);
        imageLoaderBridge = ImageLoaderBridge_.getInstance_(appContext_);
        context = appContext_;
    }

    @Override
    protected void onError(final long requestId, final Integer startFrom, final ApiException e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // requestId is captured when the callback is made, so the base method's stale
                // check runs against the counter's value at the time it runs on the UI thread.
                SearchImagesManager_.super.onError(requestId, startFrom, e);
            }

        }, 0L);
    }

    @Override
    protected void onSuccess(final SearchImageResult response, final long requestId, final Integer startFrom) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchImagesManager_.super.onSuccess(response, requestId, startFrom);
            }

        }, 0L);
    }

    @Override
    protected void onSaveSuccess(final String absolutePath) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchImagesManager_.super.onSaveSuccess(absolutePath);
            }

        }, 0L);
    }

    @Override
    protected void onDownloadError() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchImagesManager_.super.onDownloadError();
            }

        }, 0L);
    }

    @Override
    protected void search(final String query, final long requestId, final Integer startFrom) {
        // Returns at once; the base search then calls makeRequest on a background thread, and its
        // onSuccess or onError calls land in the overrides above, which hop back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchImagesManager_.super.search(query, requestId, startFrom);
                }
                catch (Throwable e) {
                    // A Throwable from the task is passed to the default uncaught-exception
                    // handler instead of being left inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void saveBitmap(final Bitmap bitmap, final File file) {
        // The bitmap is encoded and written on a background thread; the base saveBitmap then calls
        // onSaveSuccess or onDownloadError, which the overrides above move back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchImagesManager_.super.saveBitmap(bitmap, file);
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
