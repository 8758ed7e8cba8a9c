/*
 * Opens Settings and its security page on a registered device with the ANIMALS board. It then
 * pauses and resumes the activity, sets the editor PIN through the keypad and checks that
 * SettingsManager holds it. The pause and resume fall after the page is open and before the
 * checkbox is tapped, so the keypad and the save run after a lifecycle round.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager_;
import standin.ApiServer;

/** Settings, "Bezpieczeństwo": a PIN set after the app went to the background and came back. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsFragmentTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void editorPinSetAfterPauseAndResumeIsKept() throws Exception {
        server = AppStart.registered(Boards.ANIMALS);
        ActivityController<MainActivity_> controller = AppStart.operational();
        MainActivity_ activity = controller.get();
        activity.showSettingsFragment();
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        AppStart.tap(window, activity.getString(R.string.settings_security));

        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        AppStart.inRow(window, activity.getString(R.string.sett_editor_pin), carbon.R.id.checkbox).performClick();
        ShadowLooper.idleMainLooper();
        View keys = pinDialog(activity).requireView();
        // Two rounds because a new PIN is typed twice; each round taps 1234 then OK and idles, so
        // the first entry is handled before the second.
        for (int entry = 0; entry < 2; entry++) {
            for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.ok})
                keys.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }

        assertEquals("1234", SettingsManager_.getInstance_(activity).getSecuritySettings().getEditorPin());
    }

    /**
     * Returns the first PinFragment listed, or fails the test when none is shown.
     */
    private static PinFragment pinDialog(MainActivity_ activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof PinFragment)
                return (PinFragment) f;
        throw new AssertionError("no PIN dialog");
    }
}
