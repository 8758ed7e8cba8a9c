/*
 * Checks the periodic speech-engine refresh from enqueue to run. After the activity becomes
 * operational, the unique work named by VoicesManager_ is read back from WorkManager, and its
 * worker class is matched against the request VoicesManager_ builds. run() then makes that worker
 * directly and calls doWork twice. The first call comes with the activity on screen, when the last
 * TextToSpeech instance must stay the same. The second comes after the activity stops and the
 * process lifecycle drops to CREATED, when a new instance must appear.
 */
package pl.telraria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.manager.VoicesManager_;
import pl.telraria.native_tts.SpeechEngineRefreshWorker;
import standin.ApiServer;

/**
 * The background speech-engine refresh: MainActivity enqueues the periodic work; its
 * worker's request reaches App, which refreshes the engine only while the app is in the background.
 * WorkManager's test helpers are not at hand: the worker is made from its request's class and run.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechEngineRefreshTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void refreshIsEnqueuedOnStartAndRunsOnlyInTheBackground() throws Exception {
        server = AppStart.registered(Boards.RECORDED);
        ActivityController<MainActivity_> controller = AppStart.operational();
        Context context = controller.get();
        // The info list comes back as a future, and the ten-second bound keeps a stalled lookup
        // from hanging the test.
        List<WorkInfo> works = WorkManager.getInstance(context).getWorkInfosForUniqueWork(VoicesManager_.TTS_PERIODIC_WORK_NAME)
                .get(10, TimeUnit.SECONDS);
        assertEquals(1, works.size());
        assertEquals(WorkInfo.State.ENQUEUED, works.get(0).getState());
        String worker = VoicesManager_.getInstance_(context).getTTSRefreshWorkRequest().getWorkSpec().workerClassName;
        assertEquals(SpeechEngineRefreshWorker.class.getName(), worker);
        // WorkManager tags each request with its worker's class name, so this tag ties the
        // enqueued work to the same worker.
        assertTrue(works.get(0).getTags().contains(worker));

        // The engine that exists before any run is kept, to be compared by identity after each
        // doWork.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(ListenableWorker.Result.success(), run(context, works.get(0), worker));
        assertSame("on screen the request is dropped", engine, ShadowTextToSpeech.getLastTextToSpeechInstance());

        controller.pause().stop();
        // ProcessLifecycleOwner moves to the background only after a short delay once the last
        // activity stops, so the looper is idled for a second before its state is read.
        AppStart.idle(Duration.ofSeconds(1));
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        assertEquals(ListenableWorker.Result.success(), run(context, works.get(0), worker));
        assertNotSame("in the background the engine starts again", engine, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /**
     * Builds WorkerParameters by hand from the work's id and tags. It uses empty input, run
     * attempt 1, generation 0, a new single-thread executor, WorkManager's task executor and null
     * updaters. The default factory then makes the worker from its class name, and doWork runs
     * synchronously on the calling thread. The cast expects a plain Worker.
     */
    private static ListenableWorker.Result run(Context context, WorkInfo work, String worker) {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        WorkerParameters parameters = new WorkerParameters(work.getId(), Data.EMPTY, work.getTags(),
                new WorkerParameters.RuntimeExtras(), 1, 0, Executors.newSingleThreadExecutor(),
                workManager.getWorkTaskExecutor(), WorkerFactory.getDefaultWorkerFactory(), null, null);
        return ((androidx.work.Worker) WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(context, worker, parameters)).doWork();
    }
}
