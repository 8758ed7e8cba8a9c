/*
 * Stands in for a speech engine that starts successfully. onInit reports SUCCESS after a fixed
 * delay, all six listed pl-PL voices are installed, and speak completes 200 ms after onStart.
 * playSilentUtterance adds a time-based failure: measured from construction, calls whose callback
 * runs after more than 45 seconds end in onError instead of onDone. The listener must be
 * registered before either playback call.
 */
package pl.telraria.native_tts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SpeechTestEngineSuccessImpl implements NativeTextToSpeech {

    String mEngine;
    final LocalDateTime mLastInitDate = LocalDateTime.now();

    /**
     * Delay in milliseconds before onInit is delivered.
     */
    private static final long INIT_TIME = 2000;
    Voice mCurrent;
    UtteranceProgressListener mListener;
    public SpeechTestEngineSuccessImpl(Context context, TextToSpeech.OnInitListener listener, String engine) {
        this.mEngine=engine;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onInit(TextToSpeech.SUCCESS);
            }
        }, INIT_TIME);
    }


    @Override
    public int setOnUtteranceProgressListener(UtteranceProgressListener listener) {
        // Both playback methods call this listener without a null check, so it must be set before
        // them.
        this.mListener=listener;
        return TextToSpeech.SUCCESS;
    }

    @Override
    public int playSilentUtterance(long durationInMs, int queueMode, final String source) {

        mListener.onStart(source);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // simulate the engine failing once it has been alive for more than 45 seconds
                long numberOfSeconds = Math.abs(Duration.between(LocalDateTime.now(),mLastInitDate).getSeconds());
                if (numberOfSeconds>45) {
                    mListener.onError(source,500);
                }else {
                    mListener.onDone(source);
                }
            }
        }, 200);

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
    public int speak(CharSequence charSequence, int queueMode, Bundle params, final String utteranceId) {
        mListener.onStart(utteranceId);
        // Unlike playSilentUtterance, speak always ends in onDone, whatever the engine's age.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onDone(utteranceId);
            }
        }, 200);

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
        // Only voices carrying notInstalled are refused, with mCurrent left unchanged. Every voice
        // from getVoices passes this check, and a null argument cannot, because its features are
        // read.
        if (voice.getFeatures().contains("notInstalled")) {
            return TextToSpeech.ERROR;
        }
            mCurrent=voice;
            return TextToSpeech.SUCCESS;
    }

    @Override
    public Voice getVoice() {
        return mCurrent;
    }

}
