/*
 * Stands in for a speech engine that fails to start: onInit reports ERROR after a fixed delay. Its
 * voice list and playback still behave as if the engine worked. Six pl-PL voices are listed
 * without the notInstalled feature, setVoice accepts any argument, and speak fires onStart then
 * onDone a second later. The remaining calls do nothing and return 0. The listener must be
 * registered before speak is called.
 */
package pl.telraria.native_tts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SpeechTestEngineErrorImpl implements NativeTextToSpeech {

    String mEngine;
    final LocalDateTime mLastInitDate = LocalDateTime.now();

    /**
     * Delay in milliseconds before onInit is delivered.
     */
    private static final long INIT_TIME = 2000;
    Voice mCurrent;
    UtteranceProgressListener mListener;
    public SpeechTestEngineErrorImpl(Context context, TextToSpeech.OnInitListener listener, String engine) {
        this.mEngine=engine;
        // Always delivers ERROR, on the main thread, 2000 ms after construction; nothing else in
        // the class depends on that result.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onInit(TextToSpeech.ERROR);
            }
        }, INIT_TIME);
    }


    @Override
    public int setOnUtteranceProgressListener(UtteranceProgressListener listener) {
        // speak calls this listener without a null check, so it must be set first.
        this.mListener=listener;
        return TextToSpeech.SUCCESS;
    }

    @Override
    public int playSilentUtterance(long durationInMs, int queueMode, String utteranceId) {
        return 0;
    }

    @Override
    public int setPitch(float pitch) {
        return 0;
    }

    @Override
    public int setSpeechRate(float speechRate) {
        return 0;
    }

    @Override
    public int speak(CharSequence charSequence, int queueMode, Bundle params, String utteranceId) {
        // onStart is called synchronously before speak returns, and onDone follows about 1000 ms
        // later on the main thread.
        mListener.onStart(utteranceId);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onDone(utteranceId);
            }
        }, 1000);

        return 0;
    }

    @Override
    public void shutdown() {

    }

    @Override
    public int stop() {
        return 0;
    }

    @Override
    public Set<Voice> getVoices() {

        Set<String> feautres8 = new HashSet<>();
        feautres8.add("networkTimeoutMs");
        feautres8.add("networkRetriesCount");

        Set<String> feautres11 = new HashSet<>();
        feautres11.add("legacySetLanguageVoice");
        feautres11.add("networkTimeoutMs");

        Set<String> feautres42 = new HashSet<>();
        feautres42.add("notInstalled");

        Voice voice2 = new Voice("pl-PL-language", new Locale("pl", "PL"), 300, 10, false, feautres11);
        Voice voice3 = new Voice("pl-pl-x-oda-local", new Locale("pl", "PL"), 300, 10, false, feautres8);

        Voice voice4 = new Voice("pl-pl-x-bmg-local", new Locale("pl", "PL"), 300, 10, false, feautres8);
        Voice voice5 = new Voice("pl-pl-x-zfg-local", new Locale("pl", "PL"), 300, 10, false, feautres8);

        Voice voice6 = new Voice("pl-pl-x-jmk-local", new Locale("pl", "PL"), 300, 10, false, feautres8);
        Voice voice7 = new Voice("pl-pl-x-afb-local", new Locale("pl", "PL"), 300, 10, false, feautres8);

        Set<Voice> voices = new HashSet<Voice>();
        voices.add(voice2);
        voices.add(voice3);
        voices.add(voice4);
        voices.add(voice5);
        voices.add(voice6);
        voices.add(voice7);
        return voices;
    }

    @Override
    public List<TextToSpeech.EngineInfo> getEngines() {
        return Collections.emptyList();
    }

    @Override
    public int setVoice(Voice voice) {
            // No feature check here, so any voice is stored, including null, and getVoice returns
            // it unchanged.
            mCurrent=voice;
            return TextToSpeech.SUCCESS;
    }

    @Override
    public Voice getVoice() {
        return mCurrent;
    }

}
