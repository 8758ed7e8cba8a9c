/*
 * Resolves text color, text size and background color, each time preferring an explicitly set
 * value over a fallback. Also converts between a font scale, seek-bar progress and percent text;
 * progress 0 maps to scale 0.5 and full progress to 1.5.
 */
package pl.telraria.utils;

import android.widget.SeekBar;

import androidx.annotation.ColorInt;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import pl.telraria.manager.SettingsManager;

@EBean
public class ColorHelper {

	@Bean
	protected SettingsManager settingsManager;
	@ColorInt
	protected int defaultTextColor;

	public int getTextColor(Integer setTextColor) {
		return getTextColor(setTextColor, null);
	}

	/**
	 * Precedence is the set color, then the caller's default, then defaultTextColor.
	 */
	public int getTextColor(Integer setTextColor, Integer defaultIfNotSet) {
		return setTextColor != null
				? setTextColor
				: defaultIfNotSet != null
					? defaultIfNotSet
					: defaultTextColor;
	}

	public float getTextSize(float defaultTextSize, Float setTextSizeScale) {
		return setTextSizeScale == null
				? defaultTextSize
				: defaultTextSize * setTextSizeScale;
	}

	/**
	 * An unset color falls back to the board settings' background color.
	 */
	public int getBackgroundColor(Integer setBackgroundColor) {
		return setBackgroundColor != null
				? setBackgroundColor
				: settingsManager.getBoardSettings().getBackgroundColor();
	}

	/**
	 * Inverse of getFontScale, with null counting as scale 1.0: scale 1.0 with a max of 100 gives
	 * progress 50.
	 */
	public int getProgressFromFontScale(SeekBar seekBar, Float fontScale) {
		float scale = fontScale == null ? 1.0f : fontScale;
		return (int) ((scale - 0.5f) * seekBar.getMax());
	}

	public String getFontScalePercentText(Float fontScale) {
		// Null counts as 1.0 and gives "100%"; a scale of 1.5 gives 50 + 100 = "150%".
		int percents = 50 + (int) (((fontScale == null ? 1.f : fontScale) - 0.50f) * 100.f);
		return String.format("%d%%", percents);
	}

	/**
	 * Progress 50 of 100 gives 0.5 + 0.5 = 1.0.
	 */
	public float getFontScale(int progress, int max) {
		return ((float)progress / (float)max) + 0.5f;
	}
}
