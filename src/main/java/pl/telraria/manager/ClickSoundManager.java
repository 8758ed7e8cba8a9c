/*
 * Gives click feedback for a symbol: an optional short vibration, then, depending on the
 * configured click-sound value, speech through the synth manager or one of four bundled click
 * clips. Clip players are created on first use and kept in a map for reuse. The configuration
 * provider, synth manager, vibrator and context fields must all be assigned before any method is
 * called.
 */
package pl.telraria.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.telraria.app.R;

import timber.log.Timber;

public class ClickSoundManager {

	protected SpeechConfigurationProvider speechConfigurationProvider;
	protected SynthManager synthManager;
	protected Vibrator vibrator;
	protected Context context;
	/**
	 * Vibrator pattern alternates wait and buzz times in milliseconds: no wait, a 15 ms buzz, then
	 * no wait.
	 */
	final static long[] vibratorPattern = {0,15,0};

	/**
	 * Compared with getClickSound(); TYPE_NONE and any unlisted value reach the default branch and
	 * play nothing.
	 */
	private static final int TYPE_NONE = 0;
	private static final int TYPE_SPEAK = 1;
	private static final int TYPE_SOUND_1 = 100;
	private static final int TYPE_SOUND_2 = 101;
	private static final int TYPE_SOUND_3 = 102;
	private static final int TYPE_SOUND_4 = 103;


	private final List<Integer> Sounds = new ArrayList<Integer>(){{
		add(R.raw.click_01);
		add(R.raw.click_02);
		add(R.raw.click_03);
		add(R.raw.click_04);
	}};

	private final HashMap<Integer, MediaPlayer> Players = new HashMap<>();

	/**
	 * Ignores the click-sound setting: it vibrates if enabled and plays the base64 recording, and
	 * a null or empty recording plays nothing.
	 */
	public void onClickedWithRec(String rec){
		if(speechConfigurationProvider.getVibration())
			vibrate();
		if(rec!=null && !rec.isEmpty())
			synthManager.playAudioB64(rec);
	}

	public void onClicked(String text, String rec){
		if(speechConfigurationProvider.getVibration())
			vibrate();

		// Vibration comes first, so it also happens when the sound type is TYPE_NONE.
		switch (speechConfigurationProvider.getClickSound()){
			case TYPE_SPEAK:
				synthManager.distinguishAndSay(text, rec, false);
				break;
			case TYPE_SOUND_1:
				playSound(R.raw.click_01);
				break;
			case TYPE_SOUND_2:
				playSound(R.raw.click_02);
				break;
			case TYPE_SOUND_3:
				playSound(R.raw.click_03);
				break;
			case TYPE_SOUND_4:
				playSound(R.raw.click_04);
				break;
			default:
				break;
		}
	}

	/**
	 * A null result from MediaPlayer.create is not cached, so the next click tries again.
	 */
	private void playSound(int soundId) {
		MediaPlayer mp;
		if(!Players.containsKey(soundId)) {
			mp = MediaPlayer.create(context, soundId);
			if (mp == null)
				return;
			Players.put(soundId, mp);
		}
		else
			mp = Players.get(soundId);

		// A clip still playing is not restarted, so fast repeated clicks during playback produce
		// no extra sound.
		if(mp.isPlaying()){
			return;
		}

		mp.start();
	}

	public void vibrate(){
		if(!hasVibrator()) {
			Timber.e("vibrator unavailable");
			return;
		}
		// A repeat index of -1 plays the pattern once.
		vibrator.vibrate(vibratorPattern, -1);
	}

	/**
	 * False when the system service came back null or the device has no vibrator motor.
	 */
	public boolean hasVibrator(){
		return vibrator!=null && vibrator.hasVibrator();
	}

}
