/*
 * Drives scan mode through the main activity, with folder and yes/no boards served by a local
 * ApiServer. Which item each step lit is read from the texts spoken by Robolectric's last
 * TextToSpeech. Each test stores its settings through SettingsManager before it turns scanning on
 * from the drawer. Switch presses are key events: in the assertions SPACE moves on and ENTER
 * chooses or enters a group. Each press idles the main looper, so its effect has landed before the
 * next press.
 */
package pl.telraria.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pl.telraria.AppStart.touch;
import static pl.telraria.AppStart.texts;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.List;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.fragment.PinFragment;
import pl.telraria.model.GrammarSettings;
import pl.telraria.model.KeyboardSettings;
import pl.telraria.model.ScanSettings;
import pl.telraria.model.SecuritySettings;
import standin.ApiServer;

/** Scan mode, switched on from the drawer, each step announced by voice. */
@RunWith(RobolectricTestRunner.class)
public class ScanModeManagerTest {

    private ApiServer server;
    private MainActivity_ activity;
    /**
     * Obtained as the process-wide instance, so the settings stored here are the ones the app
     * reads.
     */
    private SettingsManager settingsManager;

    @Before
    public void start() throws Exception {
        // The folder and symbol names spoken in the tests come from these two boards.
        server = AppStart.registered(Boards.FOLDERS, Boards.YES_NO);
        activity = AppStart.operational().get();
        settingsManager = SettingsManager_.getInstance_(activity);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void drawer(String item) {
        AppStart.drawer(activity, item);
    }

    /** Scan of the given type (0 auto, 3 manual by groups) with voice, 1 s a step. */
    private void scanSettings(int type) {
        // Voice is switched on because the tests observe steps only through spoken text. A tempo
        // of 1000 ms is one step a second, so a wait for 11 spoken items spans several seconds.
        ScanSettings scan = settingsManager.getScanSettings();
        scan.setType(type);
        scan.setVoiceScan(true);
        scan.setScanTempo(1000);
        settingsManager.setSettings(scan);
    }

    private List<String> spoken() {
        // The list grows over the whole test, which is why later assertions use subList offsets.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** A switch (or keyboard) key pressed and let go. */
    private void key(int code) {
        // A full press and release, as a physical switch sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ShadowLooper.idleMainLooper();
        // as in AppStart.tap: Robolectric's getCurrentFocus() gives only what a test sets
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
    }

    @Test
    public void autoScanStepsByItselfATapChoosesTheLitItemAndTheDrawerStopsIt() {
        scanSettings(0);
        drawer("Włącz skanowanie");
        // The cover lies over the content while scanning runs; in auto scan, touching it chooses
        // the lit item.
        View cover = activity.findViewById(R.id.content_cover);
        assertEquals(View.VISIBLE, cover.getVisibility());

        // Three announcements: the two folders, then the first symbol, with no key pressed, so the
        // scan advanced by itself.
        AppStart.await(() -> spoken().size() == 3);
        assertEquals(Arrays.asList("Zwierzęta", "Jedzenie", "pies"), spoken());
        touch(cover);
        assertEquals(Arrays.asList("pies"), texts(activity.findViewById(R.id.dialog)));

        // subList(4, 11) skips the announcement at index 3 and checks that the cycle starts over
        // at the folders and goes on through yes/no, the sentence bar and delete.
        AppStart.await(() -> spoken().size() == 11);
        assertEquals(Arrays.asList("Zwierzęta", "Jedzenie", "pies", "tak", "nie", "Pasek wypowiedzi", "Usuń"),
                spoken().subList(4, 11));

        drawer("Wyłącz skanowanie");
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void manualGroupScanEntersARowThenTheKeyboardOnKeys() {
        // The keyboard is made visible so that it is among the groups that scan steps through.
        KeyboardSettings keyboard = settingsManager.getKeyboardSettings();
        keyboard.setVisible(true);
        settingsManager.setSettings(keyboard);
        scanSettings(3);
        drawer("Włącz skanowanie");

        // ENTER enters the board, two SPACEs reach pies, and ENTER chooses it, so "pies" is spoken
        // once when lit and again when chosen.
        key(KeyEvent.KEYCODE_ENTER);
        key(KeyEvent.KEYCODE_SPACE);
        key(KeyEvent.KEYCODE_SPACE);
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals(Arrays.asList("Tablica", "Zwierzęta", "Jedzenie", "pies", "pies"), spoken().subList(0, 5));
        assertEquals(Arrays.asList("pies"), texts(activity.findViewById(R.id.dialog)));

        // These presses walk the groups from the board to the keyboard, as the four names spoken
        // show.
        key(KeyEvent.KEYCODE_SPACE);
        key(KeyEvent.KEYCODE_SPACE);
        key(KeyEvent.KEYCODE_ENTER);
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals(Arrays.asList("Tablica", "Przyciski stałe", "Pasek górny", "Klawiatura"), spoken().subList(5, 9));
        activity.showSoftKeyboard(true); // what the height listener does when the system keyboard opens
        ShadowLooper.idleMainLooper();
        // One step and a choice on the keyboard's keys types "1" into the edit field.
        key(KeyEvent.KEYCODE_SPACE);
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals("1", ((EditText) activity.findViewById(R.id.edit)).getText().toString());
    }

    @Test
    public void scanPinIsAskedFirst() {
        SecuritySettings security = settingsManager.getSecuritySettings();
        // With a scan PIN set, the drawer item opens PinFragment and the cover stays hidden until
        // the PIN is entered.
        security.setScanPin("1234");
        settingsManager.setSettings(security);
        scanSettings(0);
        drawer("Włącz skanowanie");
        View cover = activity.findViewById(R.id.content_cover);
        assertEquals(View.GONE, cover.getVisibility());

        PinFragment pin = (PinFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PinFragment).findFirst().get();
        // Digits 1 to 4 and then OK enter the PIN set above.
        for (int button : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.ok})
            touch(pin.getView().findViewById(button));
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    @Test
    public void manualScanStepsThroughTheGrammarMenu() {
        GrammarSettings grammar = settingsManager.getGrammarSettings();
        // Noun level 3 with grammar scan and its voice: choosing a noun opens the grammar menu,
        // which is scanned and announced like the board.
        grammar.setRzeczownikLevel(3);
        grammar.setVoiceScanEnabled(true);
        settingsManager.setSettings(grammar);
        ScanSettings scan = settingsManager.getScanSettings();
        scan.setGrammarScan(true);
        settingsManager.setSettings(scan);
        scanSettings(3);
        drawer("Włącz skanowanie");

        // This sequence reaches kot and chooses it; the menu cover is awaited because it opens
        // after the choice.
        for (int code : new int[]{KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_ENTER})
            key(code);
        assertEquals(Arrays.asList("Tablica", "Zwierzęta", "Zwierzęta", "Tablica", "Start", "kot"), spoken().subList(0, 6));
        View grammarCover = activity.findViewById(R.id.grammarmenu_cover);
        AppStart.await(() -> grammarCover.getVisibility() == View.VISIBLE);

        // Two steps and a choice pick the form kotów; the wait below lets it appear on screen
        // before one more step and choice put it in the sentence strip.
        key(KeyEvent.KEYCODE_SPACE);
        key(KeyEvent.KEYCODE_SPACE);
        key(KeyEvent.KEYCODE_ENTER);
        AppStart.await(() -> AppStart.withText(activity.findViewById(android.R.id.content), "kotów") != null);
        key(KeyEvent.KEYCODE_SPACE);
        key(KeyEvent.KEYCODE_ENTER);
        AppStart.await(() -> !texts(activity.findViewById(R.id.dialog)).isEmpty());

        // Index 6 is skipped; from index 7 on, the menu's forms are spoken as they are lit, and
        // kotów once more when chosen.
        assertEquals(Arrays.asList("kot", "koty", "kotów", "kotów"), spoken().subList(7, 11));
        assertEquals(Arrays.asList("kotów"), texts(activity.findViewById(R.id.dialog)));
    }
}
