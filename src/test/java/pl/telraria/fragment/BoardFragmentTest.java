/*
 * Tests the operational board screen under Robolectric by touching its tiles and reading back what
 * was spoken and what the board, the sentence bar and the fixed columns show. Before each test an
 * API server is registered with the folder board and the yes/no board, and MainActivity_ is
 * brought to its operational state. Board settings are changed mid-test through SettingsManager: a
 * change delay takes effect on the next folder tap, while the fixed column's side is checked only
 * after the activity is paused and resumed. The server started before each test is stopped after
 * it.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static pl.telraria.AppStart.spoken;
import static pl.telraria.AppStart.touch;
import static pl.telraria.AppStart.texts;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.model.BoardSettings;
import standin.ApiServer;

/** The board in state Operational, as MainActivity_ shows it. */
@RunWith(RobolectricTestRunner.class)
public class BoardFragmentTest {

    private ApiServer server;
    private ActivityController<MainActivity_> controller;
    private MainActivity_ activity;
    private SettingsManager settingsManager;

    @Before
    public void start() throws Exception {
        // The boards registered here set every later expectation: Zwierzęta, Jedzenie and pies on
        // the board, and tak and nie in the fixed column.
        server = AppStart.registered(Boards.FOLDERS, Boards.YES_NO);
        controller = AppStart.operational();
        activity = controller.get();
        // Tests read the board settings from this manager, change them and write them back.
        settingsManager = SettingsManager_.getInstance_(activity);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void tappedSymbolIsSpokenAndAddedToTheBar() {
        touch(activity.findViewById(R.id.board), "pies");

        assertEquals("pies", spoken());
        // A plain symbol is both spoken and appended to the sentence bar held in R.id.dialog.
        assertEquals(Arrays.asList("pies"), texts(activity.findViewById(R.id.dialog)));
    }

    @Test
    public void folderOpensWithItsHomeAndBackTiles() {
        View board = activity.findViewById(R.id.board);
        touch(board, "Zwierzęta");
        assertEquals("Zwierzęta", spoken());
        // An opened folder shows a Start tile before its symbols and a Wstecz tile after them, and
        // opening it adds nothing to the sentence bar.
        assertEquals(Arrays.asList("Start", "kot", "pies", "Wstecz"), texts(board));
        assertEquals(Arrays.asList(), texts(activity.findViewById(R.id.dialog)));

        touch(board, "Wstecz");
        assertEquals(Arrays.asList("Zwierzęta", "Jedzenie", "pies"), texts(board));
        touch(board, "Jedzenie");
        // From inside a first-level folder, Start leads back to the same top level as Wstecz.
        touch(board, "Start");
        assertEquals(Arrays.asList("Zwierzęta", "Jedzenie", "pies"), texts(board));
    }

    @Test
    public void folderOpensAfterTheConfiguredDelay() {
        BoardSettings settings = settingsManager.getBoardSettings();
        // The value is taken as seconds: at 400 ms the top level is still shown, and at 500 ms in
        // all the Jedzenie folder is open.
        settings.setChangeDelay(0.5f);
        settingsManager.setSettings(settings);
        View board = activity.findViewById(R.id.board);

        touch(board, "Jedzenie");
        // This advances the main looper's virtual clock, not real time, so the 100 ms left before
        // the delay ends is exact.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("Zwierzęta", "Jedzenie", "pies"), texts(board));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("Start", "jabłko", "chleb", "Wstecz"), texts(board));
    }

    @Test
    public void fixedColumnStandsOnItsSideAndAddsToTheBar() {
        View right = activity.findViewById(R.id.fixed_symbols_right);
        assertEquals(Arrays.asList("tak", "nie"), texts(right));
        // With the default settings the fixed symbols stand in the right column and the left
        // column is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.fixed_symbols_left).getVisibility());

        touch(right, "tak");
        assertEquals("tak", spoken());
        assertEquals(Arrays.asList("tak"), texts(activity.findViewById(R.id.dialog)));

        BoardSettings settings = settingsManager.getBoardSettings();
        settings.setFixedButtonsLeft(true);
        settingsManager.setSettings(settings);
        // The activity is paused and resumed before the new side is expected, and idling lets the
        // resulting layout work run.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("tak", "nie"), texts(activity.findViewById(R.id.fixed_symbols_left)));
        // The right column view looked up before the switch is now GONE.
        assertEquals(View.GONE, right.getVisibility());
    }
}
