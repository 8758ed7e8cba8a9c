/*
 * Lists the speech-engine calls the rest of the code needs, with the same signatures as
 * android.speech.tts.TextToSpeech. MwkTextToSpeechImpl gets every method by inheritance, and the
 * SpeechTest classes implement them by hand with scripted behaviour.
 */
package pl.telraria.native_tts;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.List;
import java.util.Set;

public interface NativeTextToSpeech {

    int setOnUtteranceProgressListener(UtteranceProgressListener listener);

    int playSilentUtterance(long durationInMs, int queueMode, String utteranceId);

    int setPitch(float pitch);

    int setSpeechRate(float speechRate);

    int speak(CharSequence charSequence, int queueMode, Bundle params, String utteranceId);

    void shutdown();

    int stop();

    Set<Voice> getVoices();

    List<TextToSpeech.EngineInfo> getEngines();

    int setVoice(Voice voice);

    Voice getVoice();
}
