/*
 * Checks that the app starts with its own Application class and launcher activity, and that a few
 * resources resolve as the code uses them. It then builds the Toolbar from an attribute set to
 * check how it reads its title and applies the system bar inset.
 */
package pl.telraria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.telraria.AppStart;
import pl.telraria.activity.MainActivity_;
import pl.telraria.view.Toolbar;

/** The app's manifest and resources, as the application and its views read them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void theAppStartsWithItsManifestAndResources() {
        Application app = AppStart.app();
        assertTrue(app instanceof App_);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity_.class.getName(), launcher.getComponent().getClassName());

        Resources res = app.getResources();
        // app_version is a format string taking the version name and code; with "2.4.20" and 260
        // it gives the asserted text.
        assertEquals("Wersja 2.4.20 (260)", res.getString(R.string.app_version, "2.4.20", 260));
        // The labels and values for the board delay are read as parallel arrays, so their lengths
        // are expected to match.
        assertEquals(res.getStringArray(R.array.board_delay_labels).length,
                res.getIntArray(R.array.board_delay_values).length);
        // A positive intrinsic width shows the drawable actually loaded under the app's theme.
        Drawable back = res.getDrawable(R.drawable.ic_arrow_back_36dp, app.getTheme());
        assertTrue(back.getIntrinsicWidth() > 0);
    }

    /** R.styleable.Toolbar index 4 is the title and index 5 pads the bar by the system bar inset. */
    @Test
    public void toolbarShowsTheTitleAndInsetGivenInXml() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "Ustawienia")
                .addAttribute(android.R.attr.windowTranslucentStatus, "true")
                .build();
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(AppStart.app(), R.style.AppTheme));
        // createView builds the Toolbar_ class by name with the attribute set, as inflation from
        // XML would.
        Toolbar toolbar = (Toolbar) inflater.createView("pl.telraria.view.Toolbar_", null, attrs);

        assertEquals("Ustawienia", toolbar.getTitle());
        assertTrue(AppStart.texts(toolbar).contains("Ustawienia"));
        // A 24-pixel top inset for the system bars is dispatched; with windowTranslucentStatus set
        // true in the attributes, the toolbar is expected to take it as its top padding.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 0)).build();
        ViewCompat.dispatchApplyWindowInsets(toolbar, insets);
        assertEquals(24, toolbar.getPaddingTop());
    }
}
