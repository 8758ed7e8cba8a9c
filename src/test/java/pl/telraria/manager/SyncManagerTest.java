/*
 * Runs the sync screen's fetch as a user would: open the screen, press poll, confirm the dialog,
 * then wait for SyncManager to finish. Each test then checks what is shown for the server's
 * answer. Each test starts its own local ApiServer, and stop() ends it afterwards.
 */
package pl.telraria.manager;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.view.ErrorView;
import standin.ApiServer;

/** Drawer "Sync", "Pobierz z serwera": the server's answers by their codes. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    private MainActivity_ fetch(MainActivity_ activity) {
        activity.showSync();
        // Lets the screen's views exist before the poll button is clicked.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.poll).performClick();
        // The poll button opens a confirmation dialog, and its yes button starts the fetch.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.accent_yes).performClick();
        AppStart.await(() -> !SyncManager_.getInstance_(activity).isWorking());
        return activity;
    }

    @Test
    public void fetchWithNothingNewerEndsAsSuccess() throws Exception {
        server = AppStart.registered(Boards.ANIMALS);
        MainActivity_ activity = fetch(AppStart.operational().get());

        assertEquals(activity.getString(R.string.synchro_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverAskingForANewerAppShowsUpdateRequired() throws Exception {
        server = AppStart.registered(Boards.ANIMALS);
        MainActivity_ activity = AppStart.operational().get();
        // A minVersion of 2 in the server's settings file is what this test expects to become the
        // update-required error.
        Files.writeString(AppStart.data.resolve("settings.json"), "{\"minVersion\":2}");

        fetch(activity);

        ErrorView error = activity.findViewById(R.id.error);
        assertEquals(activity.getString(R.string.error_update_required), error.getText());
    }
}
