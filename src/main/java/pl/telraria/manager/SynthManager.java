/*
 * Speaks text or plays recorded clips one at a time. Requests become Sentence items in a first-in,
 * first-out queue, and the next item starts only after the current track finishes. An optional
 * delay from the speech settings turns a request into a countdown that reports progress on the
 * event bus before it speaks. Speech goes through the voices manager, using the configured voice
 * if it is loaded and otherwise the first loaded voice; recorded audio arrives Base64-encoded, is
 * written to a cache file and is played with MediaPlayer. TrackStarted and TrackFinished events,
 * including ones raised here and by a watchdog timeout, drive the saying flag and the queue.
 */
package pl.telraria.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.fragment.DialogBarFragment;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class SynthManager {

    /**
     * In milliseconds; the watchdog adds 300 ms to it before it forces a finish.
     */
    public static final int MAX_REC_DURATION = 10000;
    /**
     * Absolute time in ms at which the pending delayed read fires. While it is non-null a
     * countdown is running, and every new request is dropped rather than queued.
     */
    private Long delayerReadTime;
    private String utteranceSource = this.getClass().toString();
    /**
     * Last text read from the dialog bar and how many times in a row it was read, used by
     * readLimitExceeded.
     */
    private String lastSentence = "";
    private int lastSentenceReadCount = 0;

    /**
     * New items are pushed at the front and taken from the back, so the oldest request plays
     * first.
     */
    private ArrayDeque<Sentence> toSayQueue = new ArrayDeque<>();
    final Handler handler = new Handler();
    /**
     * A separate handler, so that clearing the watchdog with removeCallbacksAndMessages does not
     * cancel countdown ticks on handler.
     */
    final Handler watchdogHandler = new Handler();
    /**
     * Set on TrackStarted and cleared on TrackFinished or when the main activity pauses;
     * queueOrSay starts the queue only while it is false.
     */
    protected boolean saying;

    protected VoicesManager voicesManager;
    protected SettingsManager settingsManager;
    protected ToastUtils toastUtils;
    protected HistoryManager historyManager;
    protected KeyboardAutoCompleteManager keyboardAutoCompleteManager;
    protected PreferencesManager_ preferencesManager;
    protected Context context;
    protected EventBus bus;
    protected DialogConfigurationProvider dialogConfigurationProvider;

    public SynthManager() {
        super();
    }

    protected void setup() {
        // Must run after bus is assigned, so that the subscriber methods below receive events.
        bus.register(this);
    }

    public void setUtteranceSource(String utteranceId) {
        this.utteranceSource = utteranceId;
    }

    public void say(String text) {
        say(text, true);
    }

    /**
     * Non-empty recorded audio is played; otherwise the text is spoken.
     */
    public void distinguishAndSay(String text, String audioB64, boolean saveToHistory){
        if (audioB64 != null && !audioB64.isEmpty()) {
            sayRecorded(text, audioB64, false);
        }
        else {
            say(text, false);
        }
    }

    public void say(String text, boolean history) {
        if (text == null) {
            return;
        }
        say(Lists.newArrayList(text), history);
    }

    /**
     * Tags the utterance with the dialog bar's source, and drops the request when the same joined
     * text has been repeated beyond the configured limit.
     */
    public void sayFromDialogBar(List<String> text) {
        setUtteranceSource(DialogBarFragment.class.toString());
        if (readLimitExceeded(getPlainText(text))) {
            Timber.d("read limit exceeded");
            return;
        }
        say(text, true);
    }

    /**
     * With no voice loaded the user gets a toast. While a countdown is pending, requests are
     * dropped; with no delay they join the queue, and with a delay the countdown starts directly
     * and bypasses the queue.
     */
    private void say(List<String> text, boolean history) {
        if (voicesManager.getLoadedVoices().isEmpty()) {
            toastUtils.displayShort(context.getString(R.string.no_voice_loaded));
            return;
        }

        if (delayerReadTime != null) {
            return;
        }

        int delay = this.getDelay();
        if (delay <= 0) {
            queueOrSay(new Sentence(text, history, utteranceSource));
        } else {
            startDelayedRead(delay, text, history);
        }
    }

    /**
     * Same flow as the text path; a null text is ignored even when audio is present.
     */
    void sayRecorded(String text, String audioB64, boolean history){
        if(delayerReadTime != null){
            return;
        }

        if (text == null) {
            return;
        }

        int delay = this.getDelay();
        if (delay <= 0) {
            queueOrSay(new Sentence(Lists.newArrayList(text), history, utteranceSource, audioB64));
        } else {
            startDelayedRead(delay, history, audioB64);
        }
    }

    /**
     * Picks the configured voice by case-insensitive match among the loaded voices and falls back
     * to the first one. get(0) on an empty list throws, which is recorded and leaves lang null, so
     * the user gets a toast and nothing is spoken. History and autocomplete receive the
     * space-joined text only when both the settings flag and the history argument are true.
     */
    private void sayInt(List<String> text, boolean history, String utteranceId) {
        String lang = null;
        String voice = settingsManager.getSpeechSettings().getVoice();
        try {
            lang = voicesManager.getLoadedVoices().get(0);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (voice != null) {
            for (String v : voicesManager.getLoadedVoices()) {
                if (voice.equalsIgnoreCase(v)) {
                    lang = v;
                    break;
                }
            }
        }
        if (lang == null) {
            toastUtils.displayShort(R.string.no_voice_loaded);
            return;
        }
        voicesManager.say(lang, text, utteranceId);
        if (settingsManager.getDialogSettings().getSaveHistory()) {
            if (history) {
                String plainText = getPlainText(text);
                historyManager.add(plainText);
                keyboardAutoCompleteManager.add(plainText);
            }
        }
    }

    /**
     * The delay is read again when the item leaves the queue. With a delay the item moves to a
     * countdown; without one the recording plays if present, otherwise the text is spoken.
     */
    private void sayFromQueue(Sentence sentence) {
        if (delayerReadTime != null) {
            return;
        }

        if (sentence == null) {
            return;
        }

        int delay = this.getDelay();
        if (delay <= 0) {
            if (sentence.getAudioB64() != null && !sentence.getAudioB64().isEmpty()){
                playAudioB64(sentence.getAudioB64());
            } else {
                sayInt(sentence.getText(), sentence.getHistory(), sentence.getSource());
            }

        } else if (sentence.getAudioB64() != null) {
            startDelayedRead(delay, sentence.getHistory(), sentence.getAudioB64());
        } else {
            startDelayedRead(delay, sentence.getText(), sentence.getHistory());
        }
    }


    private int getDelay() {
        // Converts the settings delay from seconds to whole milliseconds, e.g. 1.5 becomes 1500.
        return (int)(settingsManager.getSpeechSettings().getDelay() * 1000);
    }

    private void queueOrSay(Sentence sentence) {
        toSayQueue.push(sentence);
        // Starts playback only when this is the sole item and nothing is playing; otherwise the
        // next TrackFinished drains the queue.
        if (toSayQueue.size() == 1 && !this.saying) {
            handleSayQueue();
        }
    }

    /**
     * Decodes the clip, writes it to a cache file and plays it. Any failure while preparing shows
     * a toast, reports to Crashlytics, releases the player and raises TrackFinished itself so that
     * the queue moves on. On success, TrackStarted arms the watchdog and the completion listener
     * raises TrackFinished.
     */
    public void playAudioB64(String audioB64)
    {
        // write the output audio in byte

        MediaPlayer player = new MediaPlayer();
        byte byteArray[] = Base64.decodeBase64(audioB64);

        try {
            // Every clip uses the same file name, so a new clip overwrites the previous one.
            String outputFile = context.getCacheDir() + "/streamToPlay.3gp";
            File outFile = new File(outputFile);
            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(byteArray);
            fos.close();
            player.setDataSource(context.getCacheDir() + "/streamToPlay.3gp");
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onEvent(new TrackFinished(false));
                    player.release();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            toastUtils.displayShort(R.string.rec_error_play_generic);
            FirebaseCrashlytics.getInstance().recordException(e);
            player.release();
            onEvent(new TrackFinished(false));
            return;
        }

        try {
            player.start();
            onEvent(new TrackStarted());
        } catch (IllegalStateException e) {
            toastUtils.displayShort(R.string.rec_error_play_generic);
            FirebaseCrashlytics.getInstance().recordException(e);
            player.release();
            onEvent(new TrackFinished(false));
        }
    }

    /**
     * Takes the oldest queued item. An empty queue yields null, which sayFromQueue ignores.
     */
    private void handleSayQueue() {

        Sentence last = null;
        while (last == null && !toSayQueue.isEmpty()) {
            last = toSayQueue.pollLast();
        }
        sayFromQueue(last);
    }

    private void startDelayedRead(int delay, List<String> text, boolean history) {
        // Arms the countdown; the timestamp blocks new requests until the tick that fires clears
        // it.
        delayerReadTime = System.currentTimeMillis() + delay;
        scheduleReadTick(delay, text, history);
    }

    private void startDelayedRead(int delay, boolean history, String audioB64) {
        delayerReadTime = System.currentTimeMillis() + delay;
        scheduleReadTickFromRec(delay, audioB64, history);
    }

    /**
     * Polls every 50 ms instead of making one delayed post, so progress can be reported on each
     * tick. Once the deadline passes it clears the countdown, speaks directly without going
     * through the queue, and posts null progress.
     */
    private void scheduleReadTick(final int delay, final List<String> text, final boolean history) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() >= delayerReadTime) {
                    delayerReadTime = null;
                    sayInt(text, history, utteranceSource);
                    notifyDelayedReadProgressChanged(null);
                } else {
                    notifyDelayedReadProgressChanged(delay);
                    scheduleReadTick(delay, text, history);
                }
            }
        }, 50);
    }


    /**
     * Same polling as scheduleReadTick, but plays the recording when the deadline passes.
     */
    private void scheduleReadTickFromRec(final int delay, final String audioB64, final boolean history) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() >= delayerReadTime) {
                    delayerReadTime = null;
                    playAudioB64(audioB64);
                    notifyDelayedReadProgressChanged(null);
                } else {
                    notifyDelayedReadProgressChanged(delay);
                    scheduleReadTickFromRec(delay, audioB64, history);
                }
            }
        }, 50);
    }

    /**
     * Progress is the elapsed fraction of the delay: with a delay of 2000 and 500 ms left it is
     * (2000 - 500) / 2000 = 0.75. Null progress signals that no countdown is running.
     */
    private void notifyDelayedReadProgressChanged(Integer delay) {
        if (delay == null || delayerReadTime == null) {
            bus.post(new ReadDelayChanged(null));
        } else {
            Timber.d("readProgress " + ((delay - (delayerReadTime - System.currentTimeMillis())) + " " + delay));
            bus.post(new ReadDelayChanged( (float)(delay - (delayerReadTime-System.currentTimeMillis()))/delay));
        }
    }

    private String getPlainText(List<String> text) {
        return Joiner.on(" ").skipNulls().join(text);
    }

    /**
     * Limits above 4 turn the check off. Otherwise the count restarts at 1 for new text and goes
     * up on each repeat; with limit 2, the first and second identical reads pass and the third is
     * refused, and the count keeps rising on later repeats.
     */
    private boolean readLimitExceeded(String sentence) {
        int limit = dialogConfigurationProvider.getReadsLimit();
        if (limit > 4) {
            return false;
        }
        if (lastSentence.equals(sentence)) {
            lastSentenceReadCount++;
            if (lastSentenceReadCount > limit) {
                return true;
            }
        } else {
            lastSentence = sentence;
            lastSentenceReadCount = 1;
        }
        return false;
    }

    /**
     * Clears repeat tracking so that the next dialog-bar read counts as new.
     */
    public void resetLimits() {
        lastSentence = "";
        lastSentenceReadCount = 0;
    }

    public boolean isSaying() {
        return saying;
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(TrackFinished event) {
        saying = false;
        Timber.d("GRAMMEN track finished");
        bus.post(new SayStatusChanged(false));
        handleSayQueue();
    }


    @org.greenrobot.eventbus.Subscribe
    public void onEvent(TrackStarted event) {
        saying = true;
        bus.post(new SayStatusChanged(true));
        // Re-armed on each start: if no finish arrives within MAX_REC_DURATION + 300 ms, a
        // synthetic TrackFinished clears saying and advances the queue.
        watchdogHandler.removeCallbacksAndMessages(null);
        watchdogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onEvent(new TrackFinished(false));
            }
        }, MAX_REC_DURATION + 300);
    }

    @Subscribe
    public void onEvent(MainActivity.OnPausedMainActivity event) {
        // Only clears the flag; the queue is not advanced here.
        saying = false;
    }


    /**
     * Receives every posted event type and does nothing with it.
     */
    @Subscribe
    public void onEvent(Object event) {
    }

    /**
     * One queued request: its text pieces, history flag, utterance source and optional recording.
     * Equality compares only the text.
     */
    private class Sentence {
        public List<String> getText() {
            return text;
        }

        public String getSource() { return source;}

        List<String> text;
        String source;
        boolean history;
        String audioB64;

        public String getAudioB64()
        {
            return audioB64;
        }

        Sentence(List<String> text, boolean history, String source) {
            this.text = text;
            this.history = history;
            this.source = source;
            this.audioB64 = null;
        }

        Sentence(List<String> text, boolean history, String source, String audioB64) {
            this.text = text;
            this.history = history;
            this.source = source;
            // Empty audio is stored as null, which marks a text-only item.
            if (audioB64 != null && !audioB64.isEmpty()) {
                this.audioB64 = audioB64;
            }
            else {
                this.audioB64 = null;
            }
        }

        boolean getHistory() {
            return history;
        }


        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Sentence)) {
                return false;
            }
            Sentence s = (Sentence)o;
            return text.equals(s.text);
        }

    }

    public class SayStatusChanged {

        private boolean saying;

        public SayStatusChanged(boolean saying) {
            this.saying = saying;
        }

        public boolean isSaying() {
            return saying;
        }
    }


    /**
     * Countdown progress from 0 to 1, or null when no countdown is running.
     */
    public class ReadDelayChanged {

        private final Float progress;

        public ReadDelayChanged(Float progress) {
            this.progress = progress;
        }

        public Float getProgress() {
            return progress;
        }
    }

}
