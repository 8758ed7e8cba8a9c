/*
 * Handles one microphone clip through a start, stop, play cycle that shares a few fields. recorder
 * is non-null only while recording, player only while playing, and recordReady is true only after
 * a stop that succeeded. startRecording ends playback and drops the old clip. stopRecording runs
 * on a manual stop or when the length limit is reached. play and getAudioAsBytes work only with a
 * finished clip. onFragmentOpened and onFragmentClosed frame one use of the screen.
 */
package pl.telraria.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import pl.telraria.app.R;
import pl.telraria.utils.EventBus;

import timber.log.Timber;

/**
 * Records one clip from the microphone into a 3GP file in the cache dir (at most
 * SynthManager.MAX_REC_DURATION ms) and plays it back. State changes are posted on the bus on the
 * main thread.
 */
public class AudioRecorder {

    /**
     * The name is fixed, so every recording overwrites the same file.
     */
    private static final String FILE_NAME = "audioRecord.3gp";

    protected Context context;
    protected EventBus bus;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * Gates play and getAudioAsBytes. It is cleared on each start and screen opening, and set only
     * by a stop that did not throw.
     */
    private boolean recordReady;

    private File getFile() {
        return new File(context.getCacheDir(), FILE_NAME);
    }

    /**
     * Starts a new recording, dropping the previous one. Without the RECORD_AUDIO permission or
     * when the recorder fails, only AudioRecorderError is posted.
     */
    public void startRecording() {
        // Any playback and any earlier recorder are released first, so only one MediaRecorder is
        // ever held.
        cancelPlayback();
        releaseRecorder();
        recordReady = false;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            post(new AudioRecorderError(context.getString(R.string.rec_info_permissions)));
            return;
        }

        File file = getFile();
        file.delete();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setMaxDuration(SynthManager.MAX_REC_DURATION);
            // On reaching MAX_REC_DURATION the recorder is stopped through stopRecording, so
            // subscribers get the same AudioRecordingStopped as on a manual stop.
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                }
            });
            // recordReady is already false, so an error while recording leaves no usable clip.
            // Stopped(true) is posted first, then the error text.
            recorder.setOnErrorListener((mr, what, extra) -> {
                Timber.e("MediaRecorder error " + what + " " + extra);
                releaseRecorder();
                post(new AudioRecordingStopped(true));
                post(new AudioRecorderError(context.getString(R.string.rec_error_record_generic)));
            });
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Timber.e(e, "Cannot start recording");
            // Releasing here keeps isWorking false, and a later stopRecording goes down its
            // no-recorder path.
            releaseRecorder();
            post(new AudioRecorderError(context.getString(R.string.rec_error_record_generic)));
            return;
        }
        post(new AudioRecordingStarted());
    }

    /**
     * Stops the recording. AudioRecordingStopped tells whether a usable recording exists.
     */
    public void stopRecording() {
        // With no recorder running, this repeats the last outcome. After a failed start it posts
        // Stopped(true); a second stop after a good recording posts Stopped(false).
        if (recorder == null) {
            post(new AudioRecordingStopped(!recordReady));
            return;
        }
        boolean error = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Thrown when nothing was recorded, e.g. on stop right after start.
            Timber.e(e, "Cannot stop recording");
            error = true;
        }
        // Released even when stop threw, so the recorder field never points to a stopped object.
        releaseRecorder();
        recordReady = !error;
        post(new AudioRecordingStopped(error));
        if (error) {
            post(new AudioRecorderError(context.getString(R.string.rec_error_record_generic)));
        }
    }

    /**
     * Plays the last recording from the start.
     */
    public void play() {
        cancelPlayback();
        // Nothing plays while recording is still under way or when no finished clip exists.
        if (recorder != null || !recordReady) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(getFile().getAbsolutePath());
            // Natural completion frees the player and posts the same AudioPlayBackStopped that
            // cancelPlayback sends.
            player.setOnCompletionListener(mp -> {
                releasePlayer();
                post(new AudioPlayBackStopped());
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            Timber.e(e, "Cannot play recording");
            releasePlayer();
            post(new AudioRecorderError(context.getString(R.string.rec_error_play_generic)));
            return;
        }
        post(new AudioPlayBackStarted());
    }

    public void cancelPlayback() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (IllegalStateException e) {
            Timber.e(e, "Cannot stop playback");
        }
        releasePlayer();
        post(new AudioPlayBackStopped());
    }

    /**
     * Each opening of the screen starts without a recording.
     */
    public void onFragmentOpened() {
        releaseRecorder();
        releasePlayer();
        recordReady = false;
        getFile().delete();
    }

    /**
     * Stops recording and playback without events; may be called more than once.
     */
    public void onFragmentClosed() {
        // recordReady and the file are kept, so a clip finished before closing can still be read
        // with getAudioAsBytes.
        releaseRecorder();
        releasePlayer();
    }

    /**
     * True from a successful start until a stop, an error or a fragment callback releases the
     * recorder.
     */
    public boolean isWorking() {
        return recorder != null;
    }

    /**
     * @return the last finished recording, or null when there is none
     */
    public byte[] getAudioAsBytes() {
        if (!recordReady) {
            return null;
        }
        try {
            // The whole clip is read into memory. A read error returns null, the same as having no
            // recording.
            return FileUtils.readFileToByteArray(getFile());
        } catch (IOException e) {
            Timber.e(e, "Cannot read recording");
            return null;
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void post(final Object event) {
        // On the main thread the event is posted at once; otherwise it is queued on the
        // main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            handler.post(() -> bus.post(event));
        }
    }

    public static class AudioRecordingStarted {
    }

    public static class AudioRecordingStopped {

        /**
         * True when no usable recording was made.
         */
        public final boolean error;

        public AudioRecordingStopped(boolean error) {
            this.error = error;
        }
    }

    public static class AudioPlayBackStarted {
    }

    public static class AudioPlayBackStopped {
    }

    public static class AudioRecorderError {

        public final String text;

        /**
         * text comes from string resources, ready to show to the user.
         */
        public AudioRecorderError(String text) {
            this.text = text;
        }
    }
}
