/*
 * Speaks lyric lines through the platform text-to-speech engine, queuing optional silences between
 * them, and posts start and finish events on the global event bus. Lines before the last, and
 * their silences, carry part ids, while the last carries the bare sound id, so the listener set by
 * initializeUtteranceListener posts TrackFinished only for the final line.
 */
package pl.telraria.manager;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import pl.telraria.fragment.Speaker;

public class NativeTTSSpeaker  extends TextToSpeech implements Speaker {

    public NativeTTSSpeaker(Context context, OnInitListener listener) {
        super(context, listener);
    }

    @Override
    public void say(List<String> lyricLines, float rate, float barSeconds, boolean rightToLeft, String soundId) {
        // The engine treats 1.0 as normal speed, so a rate of 0 speaks normally and 0.5 speaks at
        // 1.5.
        setSpeechRate(rate + 1);
        float barMilliseconds = 1000 * barSeconds;
        boolean addSilence = barMilliseconds > 0.0f;

        int index = 0;
        for (String lyricLine : lyricLines) {
            // For index 0 and sound id "abc" this yields the prefix followed by "0:abc".
            String partId = NativeSpeaker.PART_ID_PREFIX + index + ":" + soundId;
            speak(lyricLine, QUEUE_ADD, null, index == lyricLines.size() - 1 ? soundId : partId);
            // pause between lines, but not after the last one
            boolean withSilence = addSilence && (index != lyricLines.size() - 1);
            if (withSilence) {
                // The silence reuses the line's part id, so its completion is also ignored by
                // onDone.
                playSilentUtterance((long)barMilliseconds, QUEUE_ADD, partId);
            }
            index++;
        }
    }

    @Override
    public void create(Context context, File audioFileLocation) throws Exception {
        // do nothing
    }

    @Override
    public void destroy() {
        shutdown();
    }

    public boolean isAnyVoiceActiveForLocale(Locale locale) {
        Voice  ttsVoice = getVoice();
        return ttsVoice != null && ttsVoice.getLocale().equals(locale);
    }

    public void initializeUtteranceListener() {
        setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String utteranceId) {
                // Fires for every utterance, part or final.
                EventBus.getDefault().post(new TrackStarted());
            }

            @Override
            public void onDone(final String utteranceId) {
                // A null id falls through and still posts a finish event.
                if (utteranceId != null && utteranceId.startsWith(NativeSpeaker.PART_ID_PREFIX)) {
                    return;
                }
                EventBus.getDefault().post(new TrackFinished(false));
            }

            @Override
            public void onError(final String utteranceId) {
            }
        });
    }
}
