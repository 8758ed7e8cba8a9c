package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.telraria.AppStart;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.LicenseManager;
import pl.telraria.manager.LicenseManager_;
import standin.ApiServer;

/**
 * The Play licence screen (state Licensing, which this build, without Play licensing, never
 * enters: the screen is put where MainActivity puts it). The licence server refuses every device,
 * and the check shows that refusal as its error.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

    @Test
    public void theCheckShowsTheServersRefusal() throws Exception {
        ApiServer server = AppStart.server();
        try {
            MainActivity_ activity = AppStart.launch().get();
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, LicenseFragment_.builder().build()).commitNow();
            View screen = activity.findViewById(R.id.content);
            LicenseManager licenseManager = LicenseManager_.getInstance_(activity);

            // Without the licence terms accepted nothing is checked.
            screen.findViewById(R.id.addDevice).performClick();
            assertEquals(activity.getString(R.string.license_toast_conf_text), ShadowToast.getTextOfLatestToast());
            assertFalse(licenseManager.isWorking());

            ((CheckBox) screen.findViewById(R.id.checkboxLicense)).setChecked(true);
            screen.findViewById(R.id.addDevice).performClick();
            assertTrue(screen.findViewById(R.id.spinnerLoading).isShown());
            AppStart.await(() -> !licenseManager.isWorking());

            assertEquals(activity.getString(R.string.error_invalid_license), licenseManager.getErrorText());
            assertTrue(AppStart.texts(screen).contains(activity.getString(R.string.error_invalid_license)));
            assertTrue(screen.findViewById(R.id.errorHint).isShown());
            assertFalse(screen.findViewById(R.id.spinnerLoading).isShown());
        } finally {
            server.stop();
        }
    }
}
