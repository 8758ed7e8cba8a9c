/*
 * Checks that the licence-terms link on the licence screen opens the PDF viewer. The screen is
 * shown by calling MainActivity's private showLicenseScreen through reflection, and each step
 * drains the main looper before the next lookup.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import pl.telraria.AppStart;
import pl.telraria.activity.MainActivity;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;

@RunWith(RobolectricTestRunner.class)
public class LicenseFragmentTest {

    @Test
    public void licenceTermsLinkOpensThePdf() throws Exception {
        MainActivity_ activity = AppStart.launch().get();
        // The licence screen, as the activity shows it in the Licensing state of a Play build.
        Method show = MainActivity.class.getDeclaredMethod("showLicenseScreen");
        // The method is private, so invoke would throw IllegalAccessException without this.
        show.setAccessible(true);
        show.invoke(activity);
        // Runs the posted fragment transaction so textView3 exists before the click.
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.textView3).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("PdfViewerFragment") instanceof PdfViewerFragment);
    }
}
