/*
 * Walks the About settings page of an operational activity. It checks the version text, the
 * licence number and expiry, the barcode decoded back to text, the release notes page and the
 * licences activity. It then writes a newer last version into settings.json, sets the install
 * source to the package installer and recreates the activity. Finally it checks that the version
 * row becomes an update link that starts a VIEW intent. about() reopens the page through the
 * drawer and looks up the fragment, so it must be called again after a recreate.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.PreferencesManager_;
import standin.ApiServer;

/** About: version and update hint, UDI barcode, release notes, licences. */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsFragmentTest {

    private ApiServer server;
    private MainActivity_ activity;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aboutShowsTheVersionItsBarcodeReleaseNotesAndLicences() throws Exception {
        server = AppStart.registered(Boards.RECORDED);
        ActivityController<MainActivity_> controller = AppStart.operational();
        activity = controller.get();
        PreferencesManager_ prefs = new PreferencesManager_(activity);
        // The shown version depends on lastAppVersion being stored, so the test waits for it
        // before reading the page.
        AppStart.await(() -> "2.4.20".equals(prefs.lastAppVersion().get()));
        View about = about();
        TextView version = about.findViewById(carbon.R.id.info);
        assertEquals("2.4.20", version.getText().toString());
        AppStart.find(window(), AppStart.LICENCE);
        AppStart.find(window(), "Data wygaśnięcia: " + AppStart.LICENCE_DATE);

        // The barcode's pixels are copied into an int array in row order and decoded with ZXing.
        // The decoded text ends with the app version 2.4.20.
        Bitmap barcode = ((BitmapDrawable) ((ImageView) about.findViewById(R.id.barCode)).getDrawable()).getBitmap();
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        assertEquals("(01)590722240934(10)2.4.20", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)))).getText());

        about.findViewById(R.id.seeHistory).performClick();
        AppStart.idle(java.time.Duration.ofMillis(100));
        assertTrue(AppStart.texts(window()).stream().anyMatch(t -> t.startsWith("Historia zmian\n")));

        // Back returns from the release notes to About, whose view, still held in about, is
        // clicked next.
        activity.getOnBackPressedDispatcher().onBackPressed();
        about.findViewById(R.id.seeLicenses).performClick();
        Intent licences = shadowOf(activity).getNextStartedActivity();
        assertEquals(OssLicensesMenuActivity.class.getName(), licences.getComponent().getClassName());
        assertEquals("Licencje", Robolectric.buildActivity(OssLicensesMenuActivity.class, licences).setup().get().getTitle());

        // installed from an APK file: the update is the vendor's download page
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), null,
                "com.google.android.packageinstaller");
        // settings.json in the app's data folder carries lastVersion. After recreate the app reads
        // 2.5.0, which differs from the installed 2.4.20, and the version row gains the update
        // label.
        FileUtils.write(AppStart.data.resolve("settings.json").toFile(), "{\"lastVersion\":\"2.5.0\"}", "UTF-8");
        controller.recreate();
        activity = controller.get();
        AppStart.await(() -> "2.5.0".equals(prefs.lastAppVersion().get()));
        version = about().findViewById(carbon.R.id.info);
        assertEquals("2.4.20  >>>  Aktualizuj", version.getText().toString());
        version.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Opens Settings and its About page, and gives the page's view. */
    private View about() {
        AppStart.drawer(activity, "Ustawienia");
        AppStart.tap(AppStart.row(window(), "O aplikacji"), "O aplikacji");
        // Looks through the fragments added to the activity's manager for the About page; the
        // AssertionError covers the case where tapping the row added none.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof AboutSettingsFragment)
                return f.getView();
        throw new AssertionError("no About page");
    }

    /**
     * The decor view is the root of the activity's window, so text searches from it reach every
     * container the activity shows.
     */
    private View window() {
        return activity.getWindow().getDecorView();
    }
}
