/*
 * Device-level helpers: a device id that is created once and then kept in preferences, an MD5 hex
 * form of that id, showing and hiding the soft keyboard, orientation locking, checks for
 * connectivity, power saving and airplane mode, screen size, music-stream volume and short sound
 * playback. The injected fields (preferences, root context and activity, audio, window and power
 * managers) are filled by the subclass before any method runs, and the methods that read them
 * depend on that setup. Several helpers take their Context or Activity as a parameter instead.
 * Sound players are cached per raw resource in a map owned by the instance.
 */
package pl.telraria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.RawRes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.RandomStringUtils;

import pl.telraria.manager.PreferencesManager_;

import timber.log.Timber;

@EBean
public class AndroidUtils {

	@Pref
	protected PreferencesManager_ preferencesManager;
	@RootContext
	protected Activity activity;
	@RootContext
	protected Context context;
	@SystemService
	protected AudioManager audioManager;
	@SystemService
	protected WindowManager windowManager;
	@SystemService
	protected PowerManager powerManager;

	/**
	 * The first call derives the id from the system and stores it. Every later call returns the
	 * stored value, even if the system id has changed since.
	 */
	public String getDeviceId(Context context) {
		String id;
		if (preferencesManager.deviceId().exists())
			id = preferencesManager.deviceId().get();
		else {
			id = getSystemId(context);
			preferencesManager.deviceId().put(id);
		}

		Timber.i("DEVICE ID " + id);

		return id;
	}

	/**
	 * Not tied to the device: each call returns a fresh 12-character alphanumeric string.
	 */
	public String getDeviceDummyRandomId() {
		return RandomStringUtils.randomAlphanumeric(12);
	}

	private String getSystemId(Context context) {
		final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// When ANDROID_ID is null or empty, the id falls back to a random UUID with its dashes
		// removed, which is 32 hex characters.
		return TextUtils.isEmpty(id)
				? UUID.randomUUID().toString().replace("-", "")
				: id;
	}

	public String getDeviceIdMd5(Context context) {
		return md5(getDeviceId(context));
	}

	/**
	 * Hashes the default-charset bytes of s and writes each of the 16 digest bytes as two
	 * lowercase hex digits, giving 32 characters. Returns an empty string if MD5 is not available.
	 */
	String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255 so no sign extension
				// appears: byte -1 gives "ff", not "ffffffff". A byte of 10 gives "a", which the
				// loop below pads to "0a".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void showKeyboard(final View text) {
		// The request is posted 150 ms later on the view's own queue rather than made at once. Any
		// failure inside it is swallowed silently.
		text.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) text.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
				}
				catch (Exception e){}
			}
		}, 150);
	}

	public void hideKeyboard(View view){
		// Closes the keyboard for the view's window token; any exception is ignored.
		try {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		catch (Exception e){}
	}

	public void lockOrientationLandscape(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public void lockOrientationPortrait(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Locks the requested orientation to the one now showing. Rotations 0 and 90 map to plain
	 * portrait or landscape, and 180 and 270 map to the reversed ones. If the configuration
	 * orientation is neither portrait nor landscape, nothing is requested.
	 */
	public void lockOrientation(Activity activity) {
		int o = activity.getResources().getConfiguration().orientation;
		int r = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

		switch (r) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_90:
				if (o == Configuration.ORIENTATION_PORTRAIT) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (o == Configuration.ORIENTATION_LANDSCAPE) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;
			case Surface.ROTATION_180:
			case Surface.ROTATION_270:
				if (o == Configuration.ORIENTATION_PORTRAIT) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else if (o == Configuration.ORIENTATION_LANDSCAPE) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				break;
		}
	}

	public boolean isLandscape() {
		Display display = windowManager.getDefaultDisplay();
		// A square display counts as not landscape.
		return display.getWidth() > display.getHeight();
	}

	public void unlockOrientation(Activity activity) {
		// USER hands orientation back to the user's rotation setting, which undoes any of the
		// locks above.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	public boolean isInternetOnline() {
		return isInternetOnline(context);
	}

	/**
	 * Returns true only when the active network's capabilities exist and are VALIDATED, meaning
	 * the system confirmed internet access on it. Null capabilities give false.
	 */
	public static boolean isInternetOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Network network = connectivityManager.getActiveNetwork();
		NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

		if (capabilities == null)
			return false;

		return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
	}

	/**
	 * An empty text hides its view with GONE, so it takes no layout space; any other text shows
	 * the view.
	 */
	public void hideEmptyViews(TextView left, TextView center) {
		left.setVisibility(TextUtils.isEmpty(left.getText().toString()) ? View.GONE : View.VISIBLE);
		center.setVisibility(TextUtils.isEmpty(center.getText().toString()) ? View.GONE : View.VISIBLE);
	}

	public void setDeviceVolume(float volumeViewPercent) {
		// Scales a 0..1 fraction to the music stream's maximum index and truncates: 0.5 with a
		// maximum of 15 gives 7. Flags 0 applies the change without showing volume UI.
		int index = (int) (volumeViewPercent * (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
	}

	public boolean isPowerSaveMode() {
		return powerManager.isPowerSaveMode();
	}

	/**
	 * A null context gives false; otherwise any non-zero value of the global airplane setting
	 * counts as on.
	 */
	public boolean isAirplaneMode() {
		if (context == null)
			return false;
		return Settings.Global.getInt(
				context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public int getScreenWidth() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	public int getScreenHeight() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	/**
	 * One player per raw resource id, created on the first play and reused after that.
	 */
	private final HashMap<Integer, MediaPlayer> Players = new HashMap<>();

	/**
	 * If create fails, nothing is cached, so the next call tries again. A call made while that
	 * sound is still playing is ignored rather than restarting it.
	 */
	public void playSound(@RawRes int rawId) {
		MediaPlayer mediaPlayer;
		if (!Players.containsKey(rawId)) {
			mediaPlayer = MediaPlayer.create(context, rawId);
			if (mediaPlayer == null)
				return;
			Players.put(rawId, mediaPlayer);
		} else
			mediaPlayer = Players.get(rawId);
		if (mediaPlayer.isPlaying())
			return;

		mediaPlayer.start();
	}
}
