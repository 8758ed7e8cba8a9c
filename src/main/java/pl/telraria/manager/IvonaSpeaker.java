/*
 * Speaks a list of words through a native text-to-speech library. say joins the words into SSML
 * markup, with optional break tags and a prosody rate, and starts a SynthesisTask on the AsyncTask
 * thread pool. The task pulls audio from a streamer in tenth-of-a-second pieces, triples and clips
 * each sample, and streams it to a mono 16-bit AudioTrack. It pads short output with silence and
 * waits for playback to end before it releases the track. create must run before say, because it
 * loads the native library, the certificate and the voice that the task reads; destroy frees them
 * again.
 */
package pl.telraria.manager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.base.Joiner;
import com.talrevio.jivonatts.CertificateExpiredException;
import com.talrevio.jivonatts.CertificateLimitException;
import com.talrevio.jivonatts.InternalException;
import com.talrevio.jivonatts.InvalidCertificateException;
import com.talrevio.jivonatts.JIvonaException;
import com.talrevio.jivonatts.JIvonaInstance;
import com.talrevio.jivonatts.JIvonaStreamer;
import com.talrevio.jivonatts.JIvonaVoice;
import com.talrevio.jivonatts.JIvonaWave;
import com.talrevio.jivonatts.RangeException;
import com.talrevio.jivonatts.SystemException;
import com.talrevio.jivonatts.VoiceLoadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.IOUtils;

import pl.telraria.fragment.Speaker;

import timber.log.Timber;

public class IvonaSpeaker implements Speaker {
    public static double all;
    public static double count;
    public static int max = Integer.MIN_VALUE;
    public static int min = Integer.MAX_VALUE;
    public static double mea;

    /**
     * The synthesis that isSaying and cancel look at. say replaces it, and it goes back to null
     * through cancel or through the task's own end events.
     */
    private SynthesisTask task;

    /**
     * Absolute paths into the asset pack, all set by create before anything is loaded.
     */
    private String nativeLibPath;
    private String nativeVoiceLibPath;
    private String licencePath;
    private String voxPath;

    /**
     * Both stay null until create succeeds and again after destroy. The background task uses voice
     * without a null check, so say needs a prior successful create.
     */
    private JIvonaInstance instance = null;
    private JIvonaVoice voice = null;

    private void exe(SynthesisTask task, String text) {
        Log.i("mvk", "sayN");
        newExe(task, text);
    }

    private void newExe(SynthesisTask task, String text) {
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
    }

    @Override
    public void say(List<String> words, float tempo, float pause, boolean speller, String lang) {
        // An empty list starts nothing and leaves the task field, and so isSaying, unchanged. A
        // new task replaces the field without cancelling one that may still be running.
        if(words.isEmpty()) return;
        task = new SynthesisTask();
        exe(task, prepareText(words, tempo, pause));
    }

    private String prepareText(List<String> words, float tempo, float pause) {
        // Null entries are dropped and the rest are joined with single spaces, so every space,
        // including one inside an entry, becomes a possible pause point.
        String text = Joiner.on(" ").skipNulls().join(words);
        // With a pause above 0.1 s each space becomes a break tag, except the space after a lone z
        // or w that follows another word. That space stays plain so the short word is spoken with
        // the next one. For example, with pause 0.5, "a z b" becomes "a<op>z b" and then "a <break
        // time="0.5s"/> z b".
        if (pause > 0.1) text = text.replace(" ", "<op>").replace("<op>z<op>", "<op>z ").replace("<op>w<op>", "<op>w ").replace("<op>", " <break time=\"" + getPauseText(pause).replace(',', '.') + "\"/> ");
        String tempoXml;
        // A tempo within 0.02 of zero counts as normal speed and produces a prosody element with
        // no rate attribute.
        if (Math.abs(tempo) > 0.02) {
            tempoXml = "<speak><prosody rate=\"" + getTempoText(tempo) + "\"";
        } else {
            tempoXml = "<speak><prosody ";
        }
        tempoXml = tempoXml + ">";
        // The whole text is wrapped once. For example, tempo 0.25 yields <speak><prosody
        // rate="+25%">…</prosody></speak>.
        text = tempoXml + text + "</prosody></speak>";
        return text;
    }

    private static String getTempoText(float tempo) {
        // The cast truncates toward zero, so 0.255 gives 25 and -0.105 gives -10. Only positive
        // values get an explicit plus sign, because negative ones already carry a minus.
        int percent = (int) (tempo * 100);
        String text = percent + "%";
        if (percent > 0) text = "+" + text;
        return text;
    }

    private static String getPauseText(float pause) {
        // Formats to one decimal place in the default locale, which can give "0,5s" instead of
        // "0.5s". prepareText swaps the comma for a dot.
        return String.format("%.01fs", pause);
    }

    public void cancel() {
        // Stops playback and synthesis through the task, then drops the reference at once, so
        // isSaying turns false without waiting for the background thread.
        if(task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Reads the licence file as text, passes its bytes to the instance as a certificate, then
     * builds the voice from the voice library and data paths. It needs create to have set the
     * paths and constructed instance first. Any IOException or library exception propagates to
     * create.
     */
    JIvonaVoice loadVoice() throws IOException, CertificateExpiredException, InternalException, InvalidCertificateException, RangeException, SystemException, CertificateLimitException, VoiceLoadException {
        long t = System.currentTimeMillis();
        FileInputStream licStream = null;
        String licStr;
        try {
            licStream = new FileInputStream(licencePath);
            licStr = IOUtils.toString(licStream);
        } finally {
            // Runs even when opening or reading fails, so the stream is closed before the
            // exception leaves the method.
            IOUtils.closeQuietly(licStream);
        }
        Timber.d("licStr length: " + licStr.length());
        // getBytes turns the text back into bytes with the platform default charset.
        instance.loadCertificate(licStr.getBytes());
        Timber.d("libraryPath: " + nativeVoiceLibPath);
        Timber.i("File  exists " + new File(nativeVoiceLibPath).exists());
        JIvonaVoice voice = new JIvonaVoice(instance, nativeVoiceLibPath, voxPath);
        Timber.d("voice loaded ! (" + voice + ")");
        Timber.i("LOAD TIME " + (System.currentTimeMillis() - t));
        return voice;
    }

    @Override
    public void create(Context context, File assetPackPath) throws Exception {
        // System.load requires an absolute path name, so every file in the asset pack is resolved
        // with getAbsolutePath.
        nativeLibPath = new File(assetPackPath, "libjivonatts_native.so").getAbsolutePath();
        nativeVoiceLibPath = new File(assetPackPath, "libvoice.so").getAbsolutePath();
        licencePath = new File(assetPackPath, "license.ca").getAbsolutePath();
        voxPath = new File(assetPackPath, "vox").getAbsolutePath();

        Timber.i("Load lib");
        // The native library is loaded before the instance is constructed. loadVoice dereferences
        // instance, so the instance must exist before the voice is loaded.
        System.load(nativeLibPath);
        Timber.i("Lib loaded");
        Timber.d("instance = new JIvonaInstance()");
        instance = new JIvonaInstance();
        Timber.d("loading voice...");
        voice = loadVoice();
    }

    @Override
    public void destroy() {
        // Unloads the voice before destroying the instance it came from. Each call has its own
        // try, so a failure in the first still lets the second run.
        try {
            if (voice != null) voice.unload();
        } catch (JIvonaException e) {
            e.printStackTrace();
        }
        try {
            if (instance != null) instance.destroy();
        } catch (JIvonaException e) {
            e.printStackTrace();
        }
        // Cleared even when a call threw, so a repeated destroy does nothing and a later create
        // starts over.
        instance = null;
        voice = null;
    }

    public boolean isSaying() {
        // True from say until cancel or removeTask clears the field. It reflects that field only,
        // not the actual play state of the AudioTrack.
        return task != null;
    }

    /**
     * Synthesizes and plays one utterance in the background. The progress codes are 0 when
     * playback starts, 1 when the track reaches its end marker, and 2 when doInBackground ends
     * while speaking is still set. Codes 1 and 2 both release the outer task field.
     */
    private class SynthesisTask extends AsyncTask<String, Integer, Void> {

        JIvonaStreamer streamer;
        AudioTrack track = null;

        /**
         * Volatile because cancel and onCancelled change it from other threads while the synthesis
         * loop reads it.
         */
        private volatile boolean running = true;
        private boolean speaking;
        private boolean notify;
        private String tosay;

        private AudioTrack createAudioTrack(int sampleRate) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {}
            // The track buffer is ten times the platform minimum for mono 16-bit PCM at this rate.
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            bufferSize *= 10;
            Timber.d("track buffer min size = " + bufferSize);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onMarkerReached(AudioTrack audioTrack) {
                    Timber.i("---- marker reached");
                    // Clearing speaking here stops doInBackground from also publishing code 2 when
                    // the marker fires before that final check.
                    speaking = false;
                    synchronized (SynthesisTask.this) {
                        SynthesisTask.this.notifyAll();
                    }
                    publishProgress(1);
                }

                @Override
                public void onPeriodicNotification(AudioTrack audioTrack) {}
            });
            // Requests a periodic callback every quarter second of frames, for example 5512 frames
            // at 22050 Hz. The periodic handler is empty.
            track.setPositionNotificationPeriod(sampleRate/4);
            return track;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(String... text) {
            Timber.i("bkg");
            tosay = text[0];
            try {
                streamer = new JIvonaStreamer(voice, tosay, -1);
                Timber.d("streamer created to say >" + tosay + "<");
                try {
                    int sampleRate = voice.getSampleRate();
                    // Each synth call asks for a tenth of a second, for example 2205 samples at
                    // 22050 Hz. The loop ends when the streamer returns null or running is
                    // cleared.
                    int samples2Get = sampleRate / 10;
                    int lastShorts = 0;
                    long total = 0, totalWritten;
                    long start = System.currentTimeMillis(), playStarted = -1;
                    JIvonaWave piece;
                    while (((piece = streamer.synth(samples2Get)) != null) && running) {
                        JIvonaWave mki = piece;
                        // The track is created on the first piece, so an utterance that yields no
                        // audio never opens one.
                        if (track == null) track = createAudioTrack(sampleRate);
                        lastShorts = mki.getSamples().length;
                        int pieceGained = 0;
                        // amplify three times, clipping to the 16-bit range
                        for (short s : mki.getSamples()) {
                            // The product is computed as an int before clipping. For example,
                            // 12000 becomes 36000 and is clipped to 32767, while -200 simply
                            // becomes -600.
                            double v = 3 * s;
                            if (v > Short.MAX_VALUE) v = Short.MAX_VALUE;
                            else if (v < Short.MIN_VALUE) v = Short.MIN_VALUE;
                            mki.getSamples()[pieceGained] = (short) v;
                            pieceGained++;
                        }
                        // write returns the number of shorts it accepted. For a mono track that
                        // equals frames, which the end marker and the wait time below rely on.
                        totalWritten = track.write(mki.getSamples(), 0, mki.getSamples().length);
                        // Playback starts only after the first write, so the track already has
                        // data queued. The flags are set under the task's monitor, the same one
                        // the marker callback notifies.
                        if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                            Timber.d("play()");
                            track.play();
                            synchronized (this) {
                                speaking = true;
                                notify = true;
                            }
                            publishProgress(0);
                            playStarted = System.currentTimeMillis();
                        }
                        total += totalWritten;
                        start = System.currentTimeMillis();
                    }
                    // The marker is set before padding, so the silence written below does not move
                    // it. Example: a total of 30000 gives marker 29999.
                    int marker = ((int) total) - 1;
                    Timber.i("-- Setting notification: total: " + total + ", marker: " + marker);
                    Timber.i("--- set notif: " + track.setNotificationMarkerPosition(marker));

                    // pad short utterances with silence
                    if (total < 64000) {
                        // For example, 30000 samples written means 34000 zero samples are added,
                        // which brings the total up to 64000.
                        int i = (int) (64000 - total);
                        Timber.i("Too short, filling " + i);
                        short[] buf = new short[i];
                        total += track.write(buf, 0, i);
                        Timber.i("padding written");
                    }
                    Timber.i("totalWritten = " + total);
                    long playbackTime = System.currentTimeMillis() - playStarted;
                    // Remaining playback in ms is the total frames over the sample rate, minus the
                    // time since play(). For example, 64000 frames at 16000 Hz last 4000 ms, so at
                    // 1500 ms after play() the thread sleeps 2500 ms.
                    long or = (1000 * total / sampleRate) - playbackTime;
                    Log.i("mvk","played: " + playbackTime + ", wait: " + or + "ms, tw: " + total + ", sr: " + sampleRate);
                    if (or > 0) try {
                        // An interrupt from cancel(true) ends the sleep early, and execution falls
                        // through to flush and stop.
                        Thread.sleep(or);
                    } catch (InterruptedException e) {}
                    track.flush();
                    track.stop();
                    track.release();
                    Log.i("mvk","done");
                } finally {
                    Timber.d("finally");
                    // release leaves the track in STATE_UNINITIALIZED, so this only acts when an
                    // exception skipped the release above.
                    if (track != null && track.getState() != AudioTrack.STATE_UNINITIALIZED) track.release();
                    streamer.stop();
                    streamer = null;
                }
            } catch (Exception e2) {
                Timber.d("Could not synthesize: " + e2.getMessage());
                e2.printStackTrace();
            }
            Timber.d("synthesis finished");

            Timber.d("minVal " + min);
            Timber.d("maxVal " + max);
            Timber.d("count " + count);
            Timber.d("avg " + (all / count));
            Timber.d("mea " + (mea / count));

            // Reports the end from the background thread when the marker callback has not already
            // cleared speaking.
            if (speaking) publishProgress(2);
            Timber.i("----- DONE");
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... types) {
            // Runs on the main thread, and only the first code is used.
            if(types == null || types.length == 0) return;
            Integer type = types[0];
            if(type == null) return;
            switch (type) {
                case 0:
                    Timber.i("--- EVENT: track start");
                    break;
                case 1:
                    Timber.i("--- EVENT: track end AT");
                    removeTask();
                    break;
                case 2:
                    Timber.i("--- EVENT: track end TH");
                    removeTask();

                    break;
                default:
                    return;
            }
        }

        public void removeTask() {
            // Clears the outer field only while it still points at this task, so a newer task
            // started by a later say stays tracked.
            if(task != null && this.equals(task)) task = null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            removeTask();
        }

        @Override
        protected void onCancelled() {
            // Makes the synthesis loop stop at its next check when the task is cancelled through
            // AsyncTask.
            running = false;
        }

        public void cancel() {
            // The flags are cleared before anything is stopped. The track is reached through the
            // outer task field, which the outer cancel still holds when it calls this method.
            notify = false;
            running = false;
            try {
                if (task.track != null && task.track.getState() != AudioTrack.STATE_UNINITIALIZED)
                    task.track.stop();
                if (streamer != null) streamer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // cancel(true) interrupts the background thread, which cuts its sleeps short.
            // AsyncTask then calls onCancelled instead of onPostExecute.
            cancel(true);
        }
    }

}
