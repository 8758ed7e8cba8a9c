/*
 * Holds speech and feedback options as nullable boxed fields; every hand-written getter replaces
 * an unset value with a default, so callers get a non-null result. The fields are protected and
 * read directly by SpeechSettings$$Parcelable, so nulls survive parcelling and stay distinct from
 * explicit values.
 */
package pl.telraria.model;

import org.parceler.Parcel;

import lombok.Builder;
import lombok.Data;

@Parcel
@Builder
@Data
public class SpeechSettings {
    protected String voice;
    protected Float tempo;
    protected Integer sound;
    protected Float volume;
    protected Float pause;
    protected Float delay;
    protected Boolean vibrate;
    protected Boolean pauseWord;

    public static SpeechSettingsBuilder builder() {
        return new SpeechSettingsBuilder();
    }

    public SpeechSettings(String voice, Float tempo, Integer sound, Float volume, Float pause, Float delay, Boolean vibrate, Boolean pauseWord) {
        this.voice = voice;
        this.tempo = tempo;
        this.sound = sound;
        this.volume = volume;
        this.pause = pause;
        this.delay = delay;
        this.vibrate = vibrate;
        this.pauseWord = pauseWord;
    }

    public SpeechSettings() {

    }

    /**
     * Defaults when unset: voice "0", tempo, delay and pause 0, sound 1, volume 1, pauseWord and
     * vibrate false; through getters a null field reads the same as its default.
     */
    public String getVoice() {
        if (voice == null) {
            return "0";
        }
        return voice;
    }

    public Float getTempo() {
        if (tempo == null) {
            return 0f;
        }
        return tempo;
    }

    public Float getDelay() {
        if (delay == null) {
            return 0f;
        }
        return delay;
    }

    public Integer getSound() {
        if (sound == null) {
            return 1;
        }
        return sound;
    }

    public Float getVolume() {
        if (volume == null) {
            return 1f;
        }
        return volume;
    }

    public Float getPause() {
        if (pause == null) {
            return 0f;
        }
        return pause;
    }

    public Boolean getPauseWord() {
        if (pauseWord == null) {
            return false;
        }
        return pauseWord;
    }

    public Boolean getVibrate() {
        if (vibrate == null) {
            return false;
        }
        return vibrate;
    }
}
