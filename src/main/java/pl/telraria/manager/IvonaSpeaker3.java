/*
 * Speaks a list of words through a native text-to-speech library, with a choice between two voices
 * set before create. say turns the words into SSML markup with optional break tags and a prosody
 * rate, and a SynthesisTask on the AsyncTask thread pool streams the synthesized, tripled and
 * clipped audio to an AudioTrack. Short output is padded with silence, and the task waits until
 * playback should be over before it releases the track. Start and end of playback are posted on
 * the default EventBus. The end posts are suppressed after cancel, and each playback produces at
 * most one end event.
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
import org.greenrobot.eventbus.EventBus;

import pl.telraria.fragment.Speaker;

import timber.log.Timber;

public class IvonaSpeaker3 implements Speaker {
    public static double all;
    public static double count;
    public static int max = Integer.MIN_VALUE;
    public static int min = Integer.MAX_VALUE;
    public static double mea;

    /**
     * The synthesis that isSaying and cancel look at. say replaces it, and cancel or the task's
     * end events set it back to null.
     */
    private SynthesisTask task;

    private String nativeLibPath;
    private String nativeEngineLibPath;
    private String licencePath;
    private String voxPath;
    /**
     * Picks which voice library and data pair create loads. It must be set through setMaja before
     * create, since a voice that is already loaded does not change.
     */
    boolean maja;

    /**
     * Both stay null until create succeeds and again after destroy. The background task reads
     * voice without a check, so say needs a prior create.
     */
    private JIvonaInstance instance = null;
    private JIvonaVoice voice = null;
    private String nativeVoiceLibPath;

    public void setMaja(boolean maja) {
        this.maja = maja;
    }

    private void exe(SynthesisTask task, String text) {
        Log.i("mvk", "sayN");
        newExe(task, text);
    }

    private void newExe(SynthesisTask task, String text) {
        // Running on THREAD_POOL_EXECUTOR keeps this task from queuing behind other AsyncTasks on
        // the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
    }

    @Override
    public void say(List<String> words, float tempo, float pause, boolean speller, String lang) {
        // An empty list starts nothing and leaves the task field, and so isSaying, as it was. A
        // new task replaces the field without cancelling an older one.
        if(words.isEmpty()) return;
        task = new SynthesisTask();
        exe(task, prepareText(words, tempo, pause, speller));
    }

    private String prepareText(List<String> words, float tempo, float pause, boolean speller) {
        // keep multi-word entries together so pauses are inserted only between entries
        if (!speller) for (int i = 0; i < words.size(); i++) {
            // Changes the caller's list in place, so with speller false the list must support set.
            // For example, entries "x y" and "z" join to "x<pw>y z", which leaves room for a break
            // only between the two entries.
            if (words.get(i) != null) words.set(i, words.get(i).replace(" ", "<pw>"));
        }
        // Null entries are skipped and the others are joined with single spaces.
        String text = Joiner.on(" ").skipNulls().join(words);
        // With a pause above 0.1 s each remaining space becomes a break tag, except after a lone z
        // or w that follows another word. For example, with pause 0.5, "a z b" turns into "a
        // <break time="0.5s"/> z b".
        if (pause > 0.1) text = text.replace(" ", "<op>").replace("<op>z<op>", "<op>z ").replace("<op>w<op>", "<op>w ").replace("<op>", " <break time=\"" + getPauseText(pause).replace(',', '.') + "\"/> ");
        String tempoXml;
        // A tempo within 0.02 of zero means normal speed and gives a prosody element with no rate
        // attribute.
        if (Math.abs(tempo) > 0.02) {
            tempoXml = "<speak><prosody rate=\"" + getTempoText(tempo) + "\"";
        } else {
            tempoXml = "<speak><prosody ";
        }
        tempoXml = tempoXml + ">";
        // For example, tempo -0.2 yields <speak><prosody rate="-20%">…</prosody></speak> around
        // the text.
        text = tempoXml + text + "</prosody></speak>";
        // Puts the spaces back into the caller's entries that the first loop changed.
        if (!speller) for (int i = 0; i < words.size(); i++) {
            if (words.get(i) != null) words.set(i, words.get(i).replace("<pw>", " "));
        }
        return text;
    }

    private static String getTempoText(float tempo) {
        // The cast truncates toward zero, so 0.255 gives 25 and -0.105 gives -10. Only positive
        // values need the added plus sign.
        int percent = (int) (tempo * 100);
        String text = percent + "%";
        if (percent > 0) text = "+" + text;
        return text;
    }

    private static String getPauseText(float pause) {
        // The default locale may write "0,5s". prepareText swaps the comma for a dot.
        return String.format("%.01fs", pause);
    }

    public void cancel() {
        // Stops the task's audio and synthesis, then drops the reference at once, so isSaying is
        // false even before the background thread exits.
        if(task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Loads the licence file as text, gives its bytes to the instance as a certificate, then
     * builds the voice from the chosen library and data paths. It needs create to have set the
     * paths and constructed instance. IOException and library exceptions reach create's caller.
     */
    JIvonaVoice loadVoice() throws IOException, CertificateExpiredException, InternalException, InvalidCertificateException, RangeException, SystemException, CertificateLimitException, VoiceLoadException {
        long t = System.currentTimeMillis();
        FileInputStream licStream = null;
        String licStr;
        try {
            licStream = new FileInputStream(licencePath);
            licStr = IOUtils.toString(licStream);
        } finally {
            // Closes the stream on both the normal path and the failing path.
            IOUtils.closeQuietly(licStream);
        }
        Timber.d("licStr length: " + licStr.length());
        // The text is turned back into bytes with the platform default charset.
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
        // System.load requires absolute path names, so each asset pack file is resolved with
        // getAbsolutePath.
        nativeEngineLibPath = new File(assetPackPath, "libtts_engine.so").getAbsolutePath();
        nativeLibPath = new File(assetPackPath, "libjivonatts_native.so").getAbsolutePath();
        // The flag selects the voice library together with its matching data directory.
        if (maja) {
            nativeVoiceLibPath = new File(assetPackPath, "libvoice_pl_maja.so").getAbsolutePath();
            voxPath = new File(assetPackPath, "vox_pl_maja22i").getAbsolutePath();
        } else {
            nativeVoiceLibPath = new File(assetPackPath, "libvoice_pl_jacek.so").getAbsolutePath();
            voxPath = new File(assetPackPath, "vox_pl_jacek22i").getAbsolutePath();
        }

        licencePath = new File(assetPackPath, "license.ca").getAbsolutePath();


        Timber.i("Load engine");
        // The engine library is loaded first, then the wrapper library, then the instance.
        // loadVoice dereferences instance, so the instance must exist before the voice is loaded.
        System.load(nativeEngineLibPath);
        Timber.i("engine loaded");
        Timber.i("Load lib");
        System.load(nativeLibPath);
        Timber.i("Lib loaded");
        Timber.d("instance = new JIvonaInstance()");
        instance = new JIvonaInstance();
        Timber.d("loading voice...");
        voice = loadVoice();
    }

    @Override
    public void destroy() {
        try {
            // The voice is unloaded before its instance is destroyed. Separate try blocks let the
            // second call run even if the first throws.
            if (voice != null) voice.unload();
        } catch (JIvonaException e) {
            e.printStackTrace();
        }
        try {
            if (instance != null) instance.destroy();
        } catch (JIvonaException e) {
            e.printStackTrace();
        }
        // Cleared whatever happened above, so destroy can be repeated and create can start over.
        instance = null;
        voice = null;
    }

    public boolean isSaying() {
        // True from say until cancel or removeTask clears the field. It does not query the
        // AudioTrack.
        return task != null;
    }

    /**
     * Synthesizes and plays one utterance. onProgressUpdate receives code 0 at playback start, 1
     * when the end marker is reached, and 2 when doInBackground ends while speaking is still set.
     * It turns these into EventBus posts and releases the outer task field on codes 1 and 2.
     */
    private class SynthesisTask extends AsyncTask<String, Integer, Void> {

        JIvonaStreamer streamer;
        AudioTrack track = null;

        /**
         * Volatile because cancel and onCancelled set it from other threads while the synthesis
         * loop polls it.
         */
        private volatile boolean running = true;
        private boolean speaking;

        /**
         * Volatile because cancel clears it from whichever thread calls it, while onProgressUpdate
         * reads it on the main thread. While it is false, no end event is posted.
         */
        volatile boolean notify;
        private String tosay;

        private AudioTrack createAudioTrack(int sampleRate) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {}
            // Ten times the platform minimum buffer for mono 16-bit PCM at this rate.
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            bufferSize *= 10;
            Timber.d("track buffer min size = " + bufferSize);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onMarkerReached(AudioTrack audioTrack) {
                    Timber.i("---- marker reached");
                    // speaking is tested and cleared under the task's monitor, which
                    // doInBackground also takes at its end. For each playback at most one of codes
                    // 1 and 2 is therefore published.
                    synchronized (SynthesisTask.this) {
                        if (!speaking) return;
                        speaking = false;
                        SynthesisTask.this.notifyAll();
                    }
                    publishProgress(1);
                }

                @Override
                public void onPeriodicNotification(AudioTrack audioTrack) {}
            });
            // Periodic callbacks fire every quarter second of frames, for example 5512 frames at
            // 22050 Hz, and the handler ignores them.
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
                    // Each synth call requests a tenth of a second, for example 1600 samples at
                    // 16000 Hz. The loop stops on a null piece or when running is cleared.
                    int samples2Get = sampleRate / 10;
                    int lastShorts = 0;
                    long total = 0, totalWritten;
                    long start = System.currentTimeMillis(), playStarted = -1;
                    JIvonaWave piece;
                    while (((piece = streamer.synth(samples2Get)) != null) && running) {
                        JIvonaWave mki = piece;
                        // The track is opened on the first piece only, so an utterance with no
                        // audio never creates one.
                        if (track == null) track = createAudioTrack(sampleRate);
                        lastShorts = mki.getSamples().length;
                        int pieceGained = 0;
                        // amplify three times, clipping to the 16-bit range
                        for (short s : mki.getSamples()) {
                            // The product is an int, so 11000 becomes 33000 and is clipped to
                            // 32767, while -9000 becomes -27000.
                            double v = 3 * s;
                            if (v > Short.MAX_VALUE) v = Short.MAX_VALUE;
                            else if (v < Short.MIN_VALUE) v = Short.MIN_VALUE;
                            mki.getSamples()[pieceGained] = (short) v;
                            pieceGained++;
                        }
                        // The returned count is in shorts, which equals frames for this mono
                        // track. total, the marker and the wait time all depend on that.
                        totalWritten = track.write(mki.getSamples(), 0, mki.getSamples().length);
                        // Playback starts after the first write so data is already queued. The
                        // flags are set under the same monitor the marker callback uses.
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
                    // No piece was produced, so there is nothing to mark or pad. The finally block
                    // still stops the streamer, and no start or end event is published.
                    if (track == null) return null;
                    // The marker is set before padding, so the silence does not move it. Example:
                    // a total of 30000 gives marker 29999.
                    int marker = ((int) total) - 1;
                    Timber.i("-- Setting notification: total: " + total + ", marker: " + marker);
                    Timber.i("--- set notif: " + track.setNotificationMarkerPosition(marker));

                    // pad short utterances with silence
                    if (total < 64000) {
                        // For example, 40000 samples written gives 24000 zero samples, which
                        // brings the total to 64000.
                        int i = (int) (64000 - total);
                        Timber.i("Too short, filling " + i);
                        short[] buf = new short[i];
                        total += track.write(buf, 0, i);
                        Timber.i("padding written");
                    }
                    Timber.i("totalWritten = " + total);
                    long playbackTime = System.currentTimeMillis() - playStarted;
                    // Remaining playback in ms is total frames over the sample rate, minus the
                    // time since play(). For example, 64000 frames at 22050 Hz last 2902 ms, so a
                    // thread 1000 ms past play() sleeps 1902 ms.
                    long or = (1000 * total / sampleRate) - playbackTime;
                    Log.i("mvk","played: " + playbackTime + ", wait: " + or + "ms, tw: " + total + ", sr: " + sampleRate);
                    if (or > 0) try {
                        // An interrupt from cancel(true) ends the wait early, and flush and stop
                        // follow.
                        Thread.sleep(or);
                    } catch (InterruptedException e) {}
                    track.flush();
                    track.stop();
                    Log.i("mvk","done");
                } finally {
                    Timber.d("finally");
                    // The only release of the track, reached on both the normal path and the
                    // failing path.
                    if (track != null) track.release();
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

            // Pairs with onMarkerReached: whichever clears speaking first publishes the one end
            // event for this playback.
            synchronized (this) {
                if (speaking) {
                    speaking = false;
                    publishProgress(2);
                }
            }
            Timber.i("----- DONE");
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... types) {
            // Runs on the main thread, and only the first code counts.
            if(types == null || types.length == 0) return;
            Integer type = types[0];
            if(type == null) return;
            switch (type) {
                case 0:
                    Timber.i("--- EVENT: track start");
                    // TrackStarted is posted without checking notify. The two end events below are
                    // posted only while notify is set, so a cancelled task ends without one.
                    EventBus.getDefault().post(new TrackStarted());
                    break;
                case 1:
                    Timber.i("--- EVENT: track end AT");
                    removeTask();
                    // true marks an end detected by the track marker. Case 2 posts false for an
                    // end detected when doInBackground finishes.
                    if(notify) EventBus.getDefault().post(new TrackFinished(true));
                    break;
                case 2:
                    Timber.i("--- EVENT: track end TH");
                    removeTask();
                    if(notify) EventBus.getDefault().post(new TrackFinished(false));
                    break;
                default:
                    return;
            }
        }

        public void removeTask() {
            // Clears the outer field only while it still refers to this task, so a task started by
            // a later say is not lost.
            if(task != null && this.equals(task)) task = null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            removeTask();
        }

        @Override
        protected void onCancelled() {
            // Lets the synthesis loop stop at its next check once AsyncTask reports the
            // cancellation.
            running = false;
        }

        public void cancel() {
            // Clearing notify first suppresses the end events, and clearing running stops the
            // loop. The track is stopped through the outer field, which still holds this task when
            // the outer cancel calls this method.
            notify = false;
            running = false;
            try {
                if (task.track != null && task.track.getState() != AudioTrack.STATE_UNINITIALIZED)
                    task.track.stop();
                if (streamer != null) streamer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Interrupting the background thread cuts its sleeps short. AsyncTask then runs
            // onCancelled instead of onPostExecute.
            cancel(true);
        }
    }

}
