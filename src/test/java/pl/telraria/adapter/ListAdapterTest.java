/*
 * Opens the board page of the settings on an app registered with the ANIMALS board. It checks that
 * ticking the checkbox in the row titled by sett_board disables the first two radio buttons of
 * that row, while the third stays enabled.
 */
package pl.telraria.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import standin.ApiServer;

/** Settings, "Tablica": a two-option row whose checkbox turns its options off. */
@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void twoOptionRowTogglesOnlyItsTwoRadios() throws Exception {
        server = AppStart.registered(Boards.ANIMALS);
        MainActivity_ activity = AppStart.operational().get();
        activity.showSettingsFragment();
        // The settings fragment appears only after the main looper runs, so the looper is idled
        // before the window is searched for the page's row.
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        AppStart.tap(window, activity.getString(R.string.settings_board));

        String homeTile = activity.getString(R.string.sett_board);
        // inRow finds the view with the given id inside the row showing homeTile, so the checkbox
        // clicked here and the radios checked below belong to the same row.
        AppStart.inRow(window, homeTile, carbon.R.id.checkbox).performClick();
        ShadowLooper.idleMainLooper();

        View radios = AppStart.inRow(window, homeTile, R.id.radio_group);
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(radios.findViewById(R.id.radio1).isEnabled(),
                radios.findViewById(R.id.radio2).isEnabled(), radios.findViewById(R.id.radio3).isEnabled()));
    }
}
