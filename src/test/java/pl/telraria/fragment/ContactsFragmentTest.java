/*
 * Tests that MainActivity.showContacts shows the profile's contacts in dialog_frame while the
 * board stays in content, and that back removes only the contacts. The contacts are written to the
 * profile's contacts file before the list is opened.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.ProfileManager_;
import standin.ApiServer;

/** The contacts list, shown by MainActivity.showContacts over the board. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void showContactsListsTheProfilesContactsOverTheBoard() throws Exception {
        server = AppStart.registered(Boards.RECORDED);
        MainActivity_ activity = AppStart.operational().get();
        // The file is written after launch and before showContacts. Its second entry has no phone,
        // yet both entries are expected in the list.
        FileUtils.write(ProfileManager_.getInstance_(activity).getContactsFile(),
                "[{\"title\":\"Mama\",\"phone\":\"600100200\"},{\"title\":\"Pani Ola\"}]", "UTF-8");
        activity.showContacts();
        // 100 ms of idle time lets the fragment load the file and bind its rows.
        AppStart.idle(Duration.ofMillis(100));

        View dialog = activity.findViewById(R.id.dialog_frame);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.dialog_frame) instanceof ContactsFragment);
        // The title, both contacts and the add row are all looked for inside the dialog frame.
        AppStart.find(dialog, "Kontakty");
        AppStart.find(dialog, "Mama");
        AppStart.find(dialog, "Pani Ola");
        AppStart.find(dialog, "+ Dodaj kontakt");
        // The contacts are shown over the board, not in its place, so content still holds the
        // BoardFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof BoardFragment);

        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back empties dialog_frame.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.dialog_frame));
    }
}
