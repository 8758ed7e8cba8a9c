/*
 * Adapts the platform TextToSpeech to NativeTextToSpeech: the inherited methods satisfy the
 * interface, and the constructors only forward their arguments.
 */
package pl.telraria.native_tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class MwkTextToSpeechImpl extends TextToSpeech implements NativeTextToSpeech {
    public MwkTextToSpeechImpl(Context context, OnInitListener listener) {
        super(context, listener);
    }

    public MwkTextToSpeechImpl(Context context, OnInitListener listener, String engine) {
        super(context,listener,engine);
    }
}
