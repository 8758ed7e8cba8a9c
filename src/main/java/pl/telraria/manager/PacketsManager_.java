/*
 * Supplies a single shared PacketsManager whose dependencies come from their own shared instances,
 * and splits its work across threads. getPackets must run on the UI thread, the download body in
 * getPacketsBkg runs on a background executor, and every completion or progress callback is posted
 * back to the UI thread. The working flag is therefore set and cleared on the UI thread, while
 * network and file work happens off it.
 */
package pl.telraria.manager;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.App;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.Strings_;

public final class PacketsManager_
    extends PacketsManager
{

    private Context context_;
    private Object rootFragment_;
    /**
     * Created lazily by getInstance_ and then reused for the rest of the process.
     */
    private static PacketsManager_ instance_;

    private PacketsManager_(Context context) {
        context_ = context;
    }

    private PacketsManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PacketsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is swapped out while init_ runs and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context keeps the shared instance from holding on to any
            // Activity.
            instance_ = new PacketsManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        restClient = RestClient_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        errorManager = ErrorManager_.getInstance_(context_);
        strings = Strings_.getInstance_(context_);
        storageManager = StorageManager_.getInstance_(context_);
        // When the application context is not an App, the context field stays null and only a
        // warning is logged.
        if (context_ instanceof App) {
            context = ((App) context_);
        } else {
            Log.w("PacketsManager_", ("Due to Context class "+ context_.getClass().getSimpleName())+", the @RootContext App won't be populated");
        }
    }

    @Override
    protected void onDownloadError(final ApiException e) {
        // The base method runs on the UI thread, so the error text, the cleared flag and the
        // Changed event are all handled on that thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PacketsManager_.super.onDownloadError(e);
            }
        }
        , 0L);
    }

    @Override
    protected void updateStats(final int i, final int total) {
        // Progress events reach bus subscribers on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PacketsManager_.super.updateStats(i, total);
            }
        }
        , 0L);
    }

    @Override
    protected void onPacketReady(final String name) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PacketsManager_.super.onPacketReady(name);
            }
        }
        , 0L);
    }

    @Override
    protected void onSuccess(final Set<String> packetNames) {
        // Queued from the background thread, so the stored packet names and the cleared flag are
        // written on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PacketsManager_.super.onSuccess(packetNames);
            }
        }
        , 0L);
    }

    @Override
    protected void getPacketsBkg() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                // Any Throwable is handed to the default uncaught exception handler of the worker
                // thread rather than reaching a callback. This includes a RuntimeException thrown
                // inside the loop.
                try {
                    PacketsManager_.super.getPacketsBkg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void getPackets() {
        // Throws when called off the UI thread, which keeps the check and the setting of working
        // on one thread.
        BackgroundExecutor.checkUiThread();
        super.getPackets();
    }

}
