package pl.telraria.manager;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.google.common.base.Joiner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.telraria.fragment.Speaker;
import pl.telraria.native_tts.NativeTextToSpeech;

public class NativeSpeaker implements Speaker {

    // The pauses and the words before the last one carry this prefix, so their end does not end
    // the track.
    static final String PART_ID_PREFIX = "\u0000part:";

    NativeTextToSpeech ttsEngine;
    String name;
    float pitchPreset;
    float tempoPreset;

    public NativeSpeaker(NativeTextToSpeech ttsEngine, String name, float pitchPreset, float tempoPreset) {
        this.ttsEngine = ttsEngine;
        this.name = name;
        this.pitchPreset = pitchPreset;
        this.tempoPreset = tempoPreset;
    }

    @Override
    public void create(Context context, File avrSpeakDataDir) throws Exception {

    }

    /**
     * With a non-zero pause, items are queued one by one, each followed by relativePause seconds
     * of silence (0.5 gives 500 ms). A single item without separateWords gets no trailing silence.
     * A zero pause joins all items with spaces, skipping nulls, into one utterance. QUEUE_ADD
     * keeps earlier speech playing.
     */
    @Override
    public void say(List<String> syllabs, float tempoModifier, float relativePause, boolean separateWords, String uttId) {
        ttsEngine.setPitch(pitchPreset);
        ttsEngine.setSpeechRate(getFinalTempo(tempoModifier));
        List<String> fixedString = new ArrayList<>();
        if (Math.signum(relativePause) != 0) {
            if (separateWords) {
                for (String poSyl : syllabs) {
                    // Splitting on a single space yields empty tokens for doubled spaces, so
                    // entries may be empty after trim.
                    String[] poSylOnly = poSyl.split(" ");
                    for (String poOnly : poSylOnly) {
                        fixedString.add(poOnly.trim());
                    }
                }
                if (!fixedString.isEmpty()) {
                    int index = 0;
                    for (String itm : fixedString) {
                        ttsEngine.speak(itm, TextToSpeech.QUEUE_ADD, null, ++index == fixedString.size() ? uttId : PART_ID_PREFIX + uttId);
                        ttsEngine.playSilentUtterance((long) (relativePause * 1000), TextToSpeech.QUEUE_ADD, PART_ID_PREFIX + uttId);
                    }
                }
            } else if (syllabs.size() > 1) {
                int index = 0;
                for (String itm : syllabs) {
                    ttsEngine.speak(itm, TextToSpeech.QUEUE_ADD, null, ++index == syllabs.size() ? uttId : PART_ID_PREFIX + uttId);
                    ttsEngine.playSilentUtterance((long) (relativePause * 1000), TextToSpeech.QUEUE_ADD, PART_ID_PREFIX + uttId);
                }
            } else if (syllabs.size() == 1) {
                for (String itm : syllabs) {
                    ttsEngine.speak(itm, TextToSpeech.QUEUE_ADD, null, uttId);
                }
            }
        } else {
            String phrase = "" + Joiner.on(" ").skipNulls().join(syllabs);
            ttsEngine.speak(phrase, TextToSpeech.QUEUE_ADD, null, uttId);
        }
    }

    @Override
    public void destroy() {
        ttsEngine.stop();
        ttsEngine = null;
    }

    /**
     * The modifier is relative to the preset. With preset 1.0, modifier 0.5 gives 1.5, -0.5 gives
     * 0.5 and -1 gives 0.
     */
    private float getFinalTempo(float tempoModifier) {
        float finTempo;
        if (Math.signum(tempoModifier) != 0) {
            finTempo = tempoPreset + (tempoModifier * tempoPreset);
        } else {
            finTempo = tempoPreset;
        }
        return finTempo;
    }
}
