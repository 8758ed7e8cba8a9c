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

import pl.telraria.AppStartH;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.ProfileManager_;

/** The contacts list (job 29), shown by MainActivity.showContacts over the board. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    @After
    public void stop() {
        AppStartH.standin.stop();
    }

    @Test
    public void showContactsListsTheProfilesContactsOverTheBoard() throws Exception {
        MainActivity_ activity = AppStartH.operational().get();
        FileUtils.write(ProfileManager_.getInstance_(activity).getContactsFile(),
                "[{\"title\":\"Mama\",\"phone\":\"600100200\"},{\"title\":\"Pani Ola\"}]", "UTF-8");
        activity.showContacts();
        AppStartH.idle(Duration.ofMillis(100));

        View dialog = activity.findViewById(R.id.dialog_frame);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.dialog_frame) instanceof ContactsFragment);
        AppStartH.find(dialog, "Kontakty");
        AppStartH.find(dialog, "Mama");
        AppStartH.find(dialog, "Pani Ola");
        AppStartH.find(dialog, "+ Dodaj kontakt");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof BoardFragment);

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.dialog_frame));
    }
}
