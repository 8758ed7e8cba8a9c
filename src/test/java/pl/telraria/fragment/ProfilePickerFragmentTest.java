/*
 * Checks the drawer's profile picker against profile lists and boards written to the server's data
 * and the app's files before the operational app starts. Own profiles appear under one heading and
 * connected profiles under another, with the client name in front of the title. Choosing a profile
 * that has a local board file shows that board. Choosing one without a board opens SyncFragment,
 * and its fetch downloads the board. fetch confirms the Sync screen's dialog and waits for
 * SyncManager to finish.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.telraria.AppStart.touch;
import static pl.telraria.AppStart.texts;

import android.app.Dialog;
import android.view.View;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.AppStateController_;
import pl.telraria.manager.SyncManager_;
import standin.ApiServer;

/** The profile picker in the drawer, own profiles and those connected to the account. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePickerFragmentTest {

    private ApiServer server;
    private MainActivity_ activity;

    @Before
    public void start() throws Exception {
        // Everything written below must be in place before operational() at the end starts the
        // app.
        server = AppStart.registered(Boards.FOLDERS, Boards.YES_NO);
        // The profile lists come with the app's first fetch.
        Files.writeString(AppStart.data.resolve("profiles.json"), "{\"list\":["
                + "{\"id\":1,\"title\":\"Profil przykładowy\",\"clientName\":\"Klient przykładowy\",\"demo\":false},"
                + "{\"id\":2,\"title\":\"Profil drugi\",\"clientName\":\"Klient przykładowy\",\"demo\":false}],"
                + "\"connected\":[{\"id\":3,\"title\":\"Profil Ani\",\"clientName\":\"Klient drugi\",\"demo\":false}]}");
        // Profile 3 gets its board file directly in the app's files, so choosing it needs no
        // fetch.
        FileUtils.write(new File(AppStart.app().getFilesDir(), "pro/3/board4.json"),
                "{\"id\":300,\"title\":\"MAIN\",\"symbols\":[{\"id\":301,\"title\":\"lalka\",\"grammar\":1}]}", "UTF-8");
        activity = AppStart.operational().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The Sync screen's "Pobierz z serwera". */
    private void fetch() {
        touch(activity.findViewById(R.id.poll));
        // The confirmation is the latest dialog after touching poll; its button is found by its
        // text.
        Dialog confirm = ShadowDialog.getLatestDialog();
        touch(confirm.getWindow().getDecorView(), "Rozumiem, synchronizuj");
        AppStart.await(() -> !SyncManager_.getInstance_(activity).isWorking());
    }

    @Test
    public void syncedProfilesAreListedAndChoosingOneSwitchesTheBoard() {
        AppStart.drawer(activity, "Profile");
        View picker = activity.findViewById(R.id.dialog_frame);
        // The numbers in parentheses are the ids from profiles.json; connected entries put
        // clientName before the title.
        assertEquals(Arrays.asList("Moje profile", "(1) Profil przykładowy", "(2) Profil drugi",
                "Połączone profile", "(3) Klient drugi - Profil Ani"), texts(picker));

        touch(picker, "(3) Klient drugi - Profil Ani");
        // Profile 3's board file holds the single symbol lalka, which becomes the board's only
        // text.
        assertEquals(Arrays.asList("lalka"), texts(activity.findViewById(R.id.board)));
    }

    @Test
    public void profileWithoutABoardLeadsToSyncWhoseFetchBringsIt() throws Exception {
        Files.createDirectories(AppStart.data.resolve("sync/2"));
        // The board is a JSON string inside the board field, so its quotes are escaped twice, once
        // for Java and once for the inner JSON.
        Files.writeString(AppStart.data.resolve("sync/2/current.json"),
                "{\"origin\":\"standin;standin;2024-01-01-00-00-00-000\",\"board\":"
                        + "\"{\\\"id\\\":200,\\\"title\\\":\\\"MAIN\\\",\\\"symbols\\\":[{\\\"id\\\":201,\\\"title\\\":\\\"piłka\\\"}]}\"}");

        AppStart.drawer(activity, "Profile");
        touch(activity.findViewById(R.id.dialog_frame), "(2) Profil drugi");
        // Profile 2 has no local board, so the picker's frame shows no texts and the content area
        // holds SyncFragment.
        assertEquals(Arrays.asList(), texts(activity.findViewById(R.id.dialog_frame)));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SyncFragment);

        fetch();
        // Entering the board restarts the speech engine.
        AppStart.await(() -> AppStateController_.getInstance_(activity).getState() == AppStateController.State.GetVoices);
        // Completes the GetVoices step the test has just waited for; only then is the board view
        // awaited.
        AppStart.answerSpeechEngine();
        AppStart.await(() -> activity.findViewById(R.id.board) != null);
        assertEquals(Arrays.asList("piłka"), texts(activity.findViewById(R.id.board)));
    }
}
