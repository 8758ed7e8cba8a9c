/*
 * Drives PinFragment through taps on its digit and OK buttons for a device registered on the
 * ApiServer. A settings PIN stored through SettingsManager must be typed before Settings opens; a
 * wrong entry keeps the same keypad and empties it. A new PIN set from the Security page needs two
 * equal entries, and a mismatch starts the pair over. The shown helper drains the main looper
 * before each lookup, so the assertions see committed fragment transactions.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.telraria.AppStart;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.model.SecuritySettings;
import standin.ApiServer;

/**
 * The PIN keypad as the app shows it: the settings PIN asked before Settings open, and a new
 * settings PIN set in Settings → Security, typed twice.
 */
@RunWith(RobolectricTestRunner.class)
public class PinFragmentTest {

    /**
     * Set in registeredDevice before each test; stopServer runs after each test even when it
     * fails.
     */
    private ApiServer server;
    private MainActivity_ activity;
    private SettingsManager settingsManager;

    @Before
    public void registeredDevice() throws Exception {
        server = AppStart.server();
        activity = AppStart.launchRegistered(server);
        settingsManager = SettingsManager_.getInstance_(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void settingsOpenOnlyAfterTheRightPin() {
        SecuritySettings security = settingsManager.getSecuritySettings();
        // The PIN is stored before showSettingsFragment, so opening Settings brings up the keypad
        // instead.
        security.setSettingsPin("2580");
        settingsManager.setSettings(security, false);
        settingsManager.saveCurrentSettings();

        activity.showSettingsFragment();
        PinFragment pin = shown(PinFragment.class);
        // 2581 differs from the stored 2580 only in its last digit.
        type(pin, "2581");
        assertEquals(activity.getString(R.string.error_invalid_pin), ShadowToast.getTextOfLatestToast());
        assertSame(pin, shown(PinFragment.class));
        // A wrong PIN leaves the keypad open with its entry field emptied for a new try.
        assertEquals("", ((TextView) pin.getView().findViewById(R.id.edit)).getText().toString());
        assertNull(shown(SettingsFragment.class));

        type(pin, "2580");
        // The right PIN both closes the keypad and opens Settings.
        assertNull(shown(PinFragment.class));
        assertNotNull(shown(SettingsFragment.class));
    }

    @Test
    public void aNewPinIsTypedTwiceAlike() {
        activity.showSettingsFragment();
        // row climbs to the RecyclerView child, so the click lands on the whole row rather than
        // only on its text view.
        row(shown(SettingsFragment.class).getView(), activity.getString(R.string.settings_security)).performClick();
        ShadowLooper.idleMainLooper();
        CheckBox settingsPin = row(shown(SecuritySettingsFragment.class).getView(),
                activity.getString(R.string.sett_pin_for_settings)).findViewById(R.id.checkbox);
        // Ticking the settings-PIN box opens the keypad for a new PIN, where the repeat hint
        // starts hidden.
        settingsPin.performClick();
        PinFragment pin = shown(PinFragment.class);
        View repeat = pin.getView().findViewById(R.id.repeat);
        assertFalse(repeat.isShown());

        type(pin, "1357");
        assertTrue(repeat.isShown());
        // A different second entry shows pin_mismatch, hides the repeat hint and stores nothing,
        // so the next entry counts as a first one again.
        type(pin, "1358");
        assertEquals(activity.getString(R.string.pin_mismatch), ShadowToast.getTextOfLatestToast());
        assertFalse("a differing repeat starts over", repeat.isShown());
        assertFalse(settingsManager.getSecuritySettings().hasSettingsPin());

        // A fresh pair of equal entries stores the PIN, closes the keypad and leaves the box
        // ticked.
        type(pin, "1357");
        type(pin, "1357");
        assertNull(shown(PinFragment.class));
        assertEquals("1357", settingsManager.getSecuritySettings().getSettingsPin());
        assertTrue(settingsPin.isChecked());
    }

    /** The list row (a RecyclerView's child) showing that text. */
    private static View row(View root, String text) {
        View view = AppStart.find(root, text);
        // Climbs parents from the matching view; if no ancestor's parent is a RecyclerView, the
        // loop ends in an exception instead of returning.
        while (!(view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        return view;
    }

    /** The activity's fragment of that type on screen, or null. */
    private <T> T shown(Class<T> type) {
        // Idling first lets pending fragment transactions commit; isAdded skips fragments not
        // attached to the activity.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.isAdded())
                return type.cast(fragment);
        return null;
    }

    /** Taps the digits, then OK. */
    private static void type(PinFragment pin, String digits) {
        View keypad = pin.getView();
        // Reports a keypad that is not shown as an assertion failure rather than a
        // NullPointerException.
        assertNotNull(keypad);
        for (char digit : digits.toCharArray())
            keypad.findViewById(DIGITS[digit - '0']).performClick();
        keypad.findViewById(R.id.ok).performClick();
    }

    /**
     * Indexed by digit value, so the order must stay button0 through button9.
     */
    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
}
