/*
 * Concrete ColorHelper from getInstance_, which builds a new instance on every call. init_ reads
 * the default text color from resources through the given Context and gets the settings manager.
 * rebind repeats this for another Context.
 */
package pl.telraria.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager_;

public final class ColorHelper_
    extends ColorHelper
{

    private Context context_;
    private Object rootFragment_;

    private ColorHelper_(Context context_) {
        this.context_ = context_;
        init_();
    }

    private ColorHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ColorHelper_ getInstance_(Context context_) {
        return new ColorHelper_(context_);
    }

    public static ColorHelper_ getInstance_(Context context, Object rootFragment) {
        return new ColorHelper_(context, rootFragment);
    }

    private void init_() {
        // The color is resolved once here, so it reflects the Context as of init or rebind, not
        // later changes.
        defaultTextColor = ContextCompat.getColor(context_, R.color.default_text_color);
        settingsManager = SettingsManager_.getInstance_(context_);
    }

    public void rebind(Context context_) {
        this.context_ = context_;
        init_();
    }
}
