/*
 * Exercises renaming the current settings profile through the dialog opened by a long press on the
 * spinner's selected item. A name of only spaces must raise the empty-name toast and leave the
 * first profile name unchanged. A padded name must be saved and shown in the spinner trimmed.
 * rename() drives one round trip through the dialog, and editText() finds its input field by
 * walking the dialog's view tree.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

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
import standin.ApiServer;

/**
 * Renaming a settings profile: a long press on the profile shown in Settings opens the name
 * dialog; OK saves the name through SettingsManager, and an empty name is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TextInputDialogTest {

    private ApiServer server;
    private MainActivity_ activity;

    @Before
    public void registeredDevice() throws Exception {
        server = AppStart.server();
        // Each test gets its own server and a freshly launched, registered activity.
        activity = AppStart.launchRegistered(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aLongPressOnTheProfileRenamesIt() {
        SettingsManager settingsManager = SettingsManager_.getInstance_(activity);
        // Read before any rename, so the refused attempt can be shown to leave it unchanged.
        String first = settingsManager.getSettingsProfilesNames().get(0);
        activity.showSettingsFragment();
        // Idling the main looper lets the fragment transaction started by showSettingsFragment
        // run, so the spinner exists for the lookup below.
        ShadowLooper.idleMainLooper();
        Spinner spinner = activity.findViewById(R.id.spinner);

        // Three spaces trim to an empty name, which must be refused.
        rename(spinner, "   ");
        assertEquals(activity.getString(R.string.profile_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(first, settingsManager.getSettingsProfilesNames().get(0));

        // The surrounding spaces are dropped, so the stored and displayed name is "Szkoła".
        rename(spinner, " Szkoła ");
        assertEquals("Szkoła", settingsManager.getSettingsProfilesNames().get(0));
        assertEquals("Szkoła", ((TextView) spinner.getSelectedView()).getText().toString());
    }

    private void rename(Spinner spinner, String name) {
        // The dialog is shown through posted work, so the looper is idled before looking it up.
        spinner.getSelectedView().performLongClick();
        ShadowLooper.idleMainLooper();
        // The dialog is looked up by the tag "profile_name_editor"; a null here means the long
        // press opened nothing.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("profile_name_editor");
        assertNotNull(dialog);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        editText(alert.getWindow().getDecorView()).setText(name);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again runs what OK posts, such as the toast and the spinner refresh, before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * contains none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
