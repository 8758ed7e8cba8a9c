/*
 * A WorkManager job whose only effect is a SpeechRefreshRequest posted on the default EventBus,
 * leaving the refresh itself to whoever subscribes.
 */
package pl.telraria.native_tts;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class SpeechEngineRefreshWorker extends Worker {

    /**
     * Carries no data; its type alone is the signal.
     */
    public static class SpeechRefreshRequest {
    }

    public SpeechEngineRefreshWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Timber.i("SpeechEngineRefreshWorker trying doWork...");
        EventBus.getDefault().post(new SpeechRefreshRequest());
        // Reports success regardless of whether anything subscribed.
        return Result.success();
    }
}
