/*
 * Shows the keyboard fragment's view in a PopupWindow anchored to the bottom of the activity's
 * window, and removes it again. Fields are filled by KeyboardWindow_, not by the constructor.
 * popup doubles as the showing flag: show creates it only when it is null and the keyboard
 * settings allow it, and hide dismisses and clears it so a later show works.
 */
package pl.telraria.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import pl.telraria.activity.MainActivity;
import pl.telraria.fragment.KeyboardFragment_;
import pl.telraria.manager.ClickSoundManager;
import pl.telraria.manager.DialogConfigurationProvider;
import pl.telraria.manager.SettingsManager;

/**
 * A popup window showing the keyboard at the bottom of the screen.
 */
public class KeyboardWindow {

    protected MainActivity activity;
    protected WindowManager windowManager;
    protected ClickSoundManager clickSoundManager;
    protected DialogConfigurationProvider dialogConfigurationProvider;
    protected SettingsManager settingsManager;
    protected int defaultDialogHeight;
    protected int barHeight;

    private PopupWindow popup;

    public KeyboardWindow(Context context) {
    }

    private int getKeyboardHeight() {
        // Scaled dialog height, truncated to int; for example 600 px with scale 1.5 gives 900.
        return (int) (defaultDialogHeight *
                dialogConfigurationProvider.getDialogHeightScale());
    }

    /**
     * Shows the keyboard.
     *
     * @param heightOffset an offset subtracted from the popup height
     */
    public void show(int heightOffset) {

        if (!settingsManager.getKeyboardSettings().isVisible()) {
            return;
        }

        if (popup != null) {
            return;
        }

        // Popup height is what remains of the screen after the dialog, the bar and the offset:
        // 1920 - 900 - 72 - 0 = 948.
        int height = getScreenHeight() - getKeyboardHeight() - barHeight - heightOffset;

        // Width matches the parent; the final false makes the popup not focusable.
        popup = new PopupWindow(KeyboardFragment_.build(activity, null, false), ViewGroup.LayoutParams.MATCH_PARENT, height, false);
        popup.showAtLocation(activity.getWindow()
                .getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns the screen height.
     *
     * @return the screen height
     */
    private int getScreenHeight() {
        return windowManager.getDefaultDisplay().getHeight();
    }

    public void hide() {
        if (popup == null) {
            return;
        }
        popup.dismiss();
        popup = null;
    }
}
