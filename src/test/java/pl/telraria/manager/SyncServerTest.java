/*
 * Exercises sync against a local ApiServer whose data directory holds devices, licences and each
 * profile's synced state. install registers a device and starts a fresh process. anotherInstall
 * wipes the app's files and preferences but keeps the API address, so a second device reaches the
 * same server and sees what the first one sent. sync() runs one SyncManager pass and waits for it;
 * the tests then read the board, images, preferences or error it left.
 */
package pl.telraria.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDateTime;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import pl.telraria.AppStart;
import pl.telraria.app.R;
import pl.telraria.model.Board;
import pl.telraria.model.SyncDTO;
import pl.telraria.utils.EventBus_;
import standin.ApiServer;

/**
 * Sync with the server (the stand-in) through the app's managers, as the sync screen, the security
 * settings and the expired screen call them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServerTest {

    private ApiServer server;
    /**
     * Used to set and read the address, dates, token and display name that the tests depend on.
     */
    private PreferencesManager_ prefs;

    @Before
    public void setUp() throws Exception {
        server = AppStart.server();
        prefs = new PreferencesManager_(AppStart.app());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app started on a device registered under token, on its first profile. */
    private String install(String token) throws IOException {
        // The same date is registered for licence L-1 and returned, so callers can compare it with
        // what the app later reads.
        String date = AppStart.LICENCE_DATE;
        AppStart.registered(server, token, "L-1", date);
        AppStart.newProcess();
        ProfileManager_.getInstance_(AppStart.app()).ping();
        return date;
    }

    /** Another install of the app: its files and preferences gone but for the server's address. */
    private void anotherInstall(String token) throws IOException {
        String url = prefs.apiUrl().get();
        // The saved address is put back after clearing, so the next install talks to this same
        // server.
        FileUtils.cleanDirectory(AppStart.app().getFilesDir());
        prefs.clear();
        prefs.apiUrl().put(url);
        install(token);
    }

    private SyncManager sync(SyncDTO.Type type) {
        SyncManager sync = SyncManager_.getInstance_(AppStart.app());
        // In these tests, Override sends the app's state and Poll fetches the server's.
        sync.maybeSynchronize(type);
        AppStart.await(() -> !sync.isWorking());
        return sync;
    }

    /** A symbol added to the main board and saved, as the editor does. */
    private void addSymbol(long id, String title) {
        BoardManager boards = BoardManager_.getInstance_(AppStart.app());
        // The symbol is added to the board in memory and then saved from its serialized form, so a
        // later sync works from the saved board.
        boards.getBoard().addSymbol(Board.builder().id(id).title(title).build());
        boards.save(boards.getBoard().serialize());
    }

    private List<String> titles() {
        return BoardManager_.getInstance_(AppStart.app()).getBoard().getSymbols().stream()
                .map(Board::getTitle).collect(Collectors.toList());
    }

    @Test
    public void boardsSentFromOneInstallAreFetchedByAnother() throws Exception {
        install("t1");
        addSymbol(7, "kot");
        // t1 sends a board that holds kot.
        assertNull(sync(SyncDTO.Type.Override).getError());

        anotherInstall("t2");
        // Before any poll, the new install holds no boards.
        assertFalse(SyncManager_.getInstance_(AppStart.app()).hasBoards());
        assertNull(sync(SyncDTO.Type.Poll).getError());
        assertTrue(SyncManager_.getInstance_(AppStart.app()).hasBoards());
        assertEquals(List.of("kot"), titles());
    }

    @Test
    public void imagesOnlyTheAppHasGoUpAndImagesOnlyTheServerHasComeDown() throws Exception {
        install("t1");
        File images = ProfileManager_.getInstance_(AppStart.app()).getImagesFile();
        // a.png exists only in the app and b.png only in the server's sync/1/images; a single
        // Override pass must copy each one to the other side.
        byte[] mine = {1, 2, 3};
        FileUtils.writeByteArrayToFile(new File(images, "a.png"), mine);
        Path held = server.getDataDir().resolve("sync/1/images");
        Files.createDirectories(held);
        Files.write(held.resolve("b.png"), new byte[]{4, 5});

        assertNull(sync(SyncDTO.Type.Override).getError());
        assertArrayEquals(mine, Files.readAllBytes(held.resolve("a.png")));
        assertArrayEquals(new byte[]{4, 5}, FileUtils.readFileToByteArray(new File(images, "b.png")));
    }

    /** What the main screen hears of a board restore. */
    public static class Restored {
        /**
         * Success and error events are kept in arrival order; the test waits for the first one.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(ProfileManager.RestoreBoardSuccess e) {
            events.add(e);
        }

        @Subscribe
        public void onEvent(ProfileManager.RestoreBoardError e) {
            events.add(e);
        }
    }

    @Test
    public void restoringBoardsBringsBackTheBoardBeforeTheLastOneSent() throws Exception {
        install("t1");
        addSymbol(7, "kot");
        // Two sends: first with kot, then with kot and pies. The restore returns the earlier
        // board, so a poll afterwards shows only kot.
        sync(SyncDTO.Type.Override);
        addSymbol(8, "pies");
        sync(SyncDTO.Type.Override);

        Restored restored = new Restored();
        EventBus_.getInstance_(AppStart.app()).register(restored);
        ProfileManager_.getInstance_(AppStart.app()).restoreBoardsForProfile();
        AppStart.await(() -> !restored.events.isEmpty());
        assertTrue(restored.events.get(0) instanceof ProfileManager.RestoreBoardSuccess);

        assertNull(sync(SyncDTO.Type.Poll).getError());
        assertEquals(List.of("kot"), titles());
    }

    @Test
    public void theLicenceDateIsReadFromTheServerAndAnUnknownLicenceIsRefused() throws Exception {
        String date = install("t1");
        // An expiry a day in the past makes the app count as expired before any server check.
        prefs.expirationDate().put(LocalDateTime.now().minusDays(1).withNano(0).toString());
        MonthlySynchroManager monthly = MonthlySynchroManager_.getInstance_(AppStart.app());
        assertTrue(monthly.isApplicationExpired());

        // The remote check reads the licence date from the server, which clears the expiry.
        monthly.checkRemoteExpirationStatus();
        AppStart.await(() -> !monthly.isApplicationExpired());
        assertEquals(date, monthly.getExpirationDate());

        // A display name the server does not know: the error is the invalid-licence text, and the
        // stored date is left unchanged.
        prefs.displayName().put("L-unknown");
        monthly.checkRemoteExpirationStatus();
        AppStart.await(() -> monthly.getError() != null);
        assertEquals(AppStart.app().getString(R.string.error_invalid_license), monthly.getError());
        assertEquals(date, monthly.getExpirationDate());
    }

    @Test
    public void aPollWithNothingNewerKeepsTheBoardsAndPutsTheReminderAMonthAhead() throws Exception {
        install("t1");
        addSymbol(7, "kot");
        SyncManager sync = sync(SyncDTO.Type.Poll);

        // The sync screen takes both no error and the no-change text as success (the latter while
        // ApiException.is misses server codes).
        assertTrue(sync.getError() == null
                || sync.getError().equals(AppStart.app().getString(R.string.error_no_change)));
        assertEquals(List.of("kot"), titles());
        // The next sync is set more than 29 days ahead.
        assertTrue(LocalDateTime.parse(prefs.nextSynchroDateTime().get()).isAfter(LocalDateTime.now().plusDays(29)));
    }

    @Test
    public void aDeviceTheServerNoLongerKnowsIsToldSoAndGoesBackToRegistration() throws Exception {
        install("t1");
        // Without the server's device list, the registered token is no longer known.
        Files.delete(server.getDataDir().resolve("devices.json"));

        assertEquals(AppStart.app().getString(R.string.error_devices_not_exists),
                sync(SyncDTO.Type.Poll).getError());
        // What the sync screen does on that error.
        AppStateController state = AppStateController_.getInstance_(AppStart.app());
        state.unregister(false);
        // The token is removed in the background, so the state is read only after it is gone.
        AppStart.await(() -> !prefs.token().exists());
        assertEquals(AppStateController.State.Register, state.getState());
    }
}
