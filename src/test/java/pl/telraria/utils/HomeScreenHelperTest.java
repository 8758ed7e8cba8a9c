/*
 * Checks home-screen mode end to end in Robolectric. securityPageHomeCheckbox toggles it through
 * Ustawienia, Bezpieczeństwo and "Ustaw jako ekran główny", and backOnTheBoard goes to "Tablica"
 * and presses back past the fragment back stack. Switching the mode on must set asHomeScreen,
 * enable HomeActivity_, disable FakeHome_ and start two activities, and once the app is the
 * preferred home, back leaves the activity running. Switching it off clears the preference,
 * disables HomeActivity_ and starts nothing, and the same back then finishes the activity.
 */
package pl.telraria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.FakeHome_;
import pl.telraria.activity.HomeActivity_;
import pl.telraria.activity.MainActivity_;
import pl.telraria.manager.PreferencesManager_;
import standin.ApiServer;

/** Home-screen mode, switched on the Security settings page. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenHelperTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void homeScreenModeEnablesTheHomeActivityAndKeepsTheUserInTheApp() throws Exception {
        // The server is made inside the test rather than in a @Before, and stop closes it
        // afterwards.
        server = AppStart.registered(Boards.RECORDED);
        MainActivity_ activity = AppStart.operational().get();
        PackageManager pm = activity.getPackageManager();
        ComponentName home = new ComponentName(activity, HomeActivity_.class);
        ComponentName fakeHome = new ComponentName(activity, FakeHome_.class);
        PreferencesManager_ prefs = new PreferencesManager_(activity);

        securityPageHomeCheckbox(activity);
        assertTrue(prefs.asHomeScreen().get());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(home));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(fakeHome));
        // the most recent first: the system's home settings, then the home picker
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        // A second call takes the next intent that was started: the picker for ACTION_MAIN with
        // CATEGORY_HOME.
        Intent picker = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, picker.getAction());
        assertTrue(picker.hasCategory(Intent.CATEGORY_HOME));

        // the user picks the app as the home screen
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        // Makes HomeActivity_ the preferred match for MAIN with the HOME category in Robolectric's
        // package manager, as a user's choice in the picker would.
        pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[]{home}, home);
        backOnTheBoard(activity);
        assertFalse(activity.isFinishing());

        securityPageHomeCheckbox(activity);
        assertFalse(prefs.asHomeScreen().get());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(home));
        // Null here means that switching the mode off started no activity at all.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        backOnTheBoard(activity);
        assertTrue(activity.isFinishing());
    }

    /** Back to the board, then back once more there. */
    private void backOnTheBoard(MainActivity_ activity) {
        AppStart.drawer(activity, "Tablica");
        // Pops until one entry is left; with three entries, for example, back is pressed twice.
        // The press after the loop is the one that isFinishing then checks.
        while (activity.getSupportFragmentManager().getBackStackEntryCount() > 1)
            activity.getOnBackPressedDispatcher().onBackPressed();
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    private void securityPageHomeCheckbox(MainActivity_ activity) {
        View window = activity.getWindow().getDecorView();
        AppStart.drawer(activity, "Ustawienia");
        AppStart.tap(AppStart.row(window, "Bezpieczeństwo"), "Bezpieczeństwo");
        AppStart.tap(AppStart.row(window, "Ustaw jako ekran główny"), "Ustaw jako ekran główny");
    }
}
