/*
 * Walks the Settings screens of an operational device with the RECORDED board, opening each page
 * from the drawer and the list of groups. Each change is checked both in SettingsManager and in
 * the current profile's settings file read by saved. PINs set on the Security page are typed twice
 * and then asked for by the screens they guard. The PUK-protected actions call the server and wait
 * for the resulting state or dialog. pin idles 100 ms after each entry so the keypad's result is
 * applied before the next step.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.AppStateController_;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.manager.ScanModeManager_;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.view.Spinner;
import standin.ApiServer;

/** Settings: behind its PIN, each page changes what it shows, profiles. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private ApiServer server;
    /**
     * Kept so the keep-screen-on test can fetch the activity recreated after the setting changes.
     */
    private ActivityController<MainActivity_> controller;
    private MainActivity_ activity;
    private View window;

    @Before
    public void start() throws Exception {
        server = AppStart.registered(Boards.RECORDED);
        controller = AppStart.operational();
        activity = controller.get();
        window = activity.getWindow().getDecorView();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void settingsPinSetOnTheSecurityPageGuardsTheSettings() throws Exception {
        AppStart.drawer(activity, "Ustawienia");
        page("Bezpieczeństwo");
        // Set PIN opens the keypad for a new PIN, and two equal entries store it.
        AppStart.tap(row("PIN ustawień"), "Ustaw PIN");
        pin("1234");
        pin("1234");
        assertTrue(SettingsManager_.getInstance_(activity).getSecuritySettings().hasSettingsPin());

        AppStart.drawer(activity, "Tablica");
        // settings looks only for a resumed SettingsFragment, so after the board is shown Settings
        // no longer counts as open.
        assertNull(settings());
        AppStart.drawer(activity, "Ustawienia");
        // After a wrong PIN the keypad stays open for the next try, which then opens Settings.
        pin("1111");
        assertEquals("Nieprawidłowy PIN.", ShadowToast.getTextOfLatestToast());
        assertNull(settings());
        pin("1234");
        assertNotNull(settings());
    }

    @Test
    public void scanAndGrammarPagesSaveTheirChoice() throws Exception {
        AppStart.drawer(activity, "Ustawienia");
        // Od dołu is on the page Settings opens with, and sets the scan settings' reverse flag.
        AppStart.tap(window, "Od dołu");
        assertTrue(SettingsManager_.getInstance_(activity).getScanSettings().getReverse());
        page("Gramatyka");
        AppStart.tap(row("Włączone"), "Włączone");
        assertTrue(SettingsManager_.getInstance_(activity).getGrammarSettings().isScanEnabled());
        // saved rereads the profile file, so these checks show both choices were written to disk
        // and not only kept in memory.
        assertTrue(saved().contains("\"reverse\":true"));
        assertTrue(saved().contains("\"scanEnabled\":true"));
    }

    @Test
    public void speechPageTempoIsHeardInItsTestAndRecordingsAreCleared() throws Exception {
        AppStart.drawer(activity, "Ustawienia");
        page("Mowa");
        View tempo = row("Tempo mowy");
        ((SeekBar) tempo.findViewById(R.id.seek_bar)).setProgress(21);
        AppStart.tap(tempo, "Test");
        assertEquals(0.25f, SettingsManager_.getInstance_(activity).getSpeechSettings().getTempo(), 0.001f);
        assertTrue(saved().contains("\"tempo\":0.25"));
        // The null check turns a missing TextToSpeech instance into a plain assertion failure
        // rather than an exception.
        assertEquals("Tempo +25%", ShadowTextToSpeech.getLastTextToSpeechInstance() == null ? null
                : shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        AppStart.tap(row("Kasuj wszystkie nagrania"), "Kasuj wszystkie nagrania");
        // Clearing asks for confirmation; after OK, the board file no longer contains audioB64.
        AppStart.tap(AppStart.dialog(), "OK");
        assertEquals("Skasowano wszystkie nagrania głosu", ShadowToast.getTextOfLatestToast());
        assertFalse(FileUtils.readFileToString(ProfileManager_.getInstance_(activity).getBoardFile(), "UTF-8").contains("audioB64"));
    }

    @Test
    public void dialogPageHidesTheShareButtonOfTheSentenceBar() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share).getVisibility());
        AppStart.drawer(activity, "Ustawienia");
        page("Pasek wypowiedzi");
        // Choosing Widoczna on the share row turns the button off; it is saved as showShare false
        // and appears as GONE on the board.
        AppStart.tap(row("Przycisk udostępniania"), "Widoczna");
        assertTrue(saved().contains("\"showShare\":false"));
        AppStart.drawer(activity, "Tablica");
        assertEquals(View.GONE, activity.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void boardPageHidesTheSearchButtonAndResetsThePackets() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_in_board).getVisibility());
        AppStart.drawer(activity, "Ustawienia");
        page("Tablica");
        AppStart.tap(row("Przycisk wyszukiwania"), "Widoczny");
        assertTrue(saved().contains("\"showSearchSymbol\":false"));

        AppStart.tap(row("Aktualizacja pakietów symboli"), "Aktualizuj");
        AppStart.tap(AppStart.dialog(), "OK");
        // Aktualizuj with OK puts the app back into FirstSync to download the packets again;
        // waiting for Operational lets that finish.
        assertEquals(AppStateController.State.FirstSync, AppStateController_.getInstance_(activity).getState());
        AppStart.await(() -> AppStateController_.getInstance_(activity).getState() == AppStateController.State.Operational);
        // The search button turned off above is then INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_in_board).getVisibility());
    }

    @Test
    public void keyboardPageTurnsTheKeyboardOn() throws Exception {
        activity.showSoftKeyboard(true);
        // Before the keyboard page is changed, showSoftKeyboard opens no popup window; after
        // visible is saved, it shows one.
        assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
        AppStart.drawer(activity, "Ustawienia");
        page("Klawiatura");
        AppStart.tap(window, "Klawiatura włączona");
        assertTrue(saved().contains("\"visible\":true"));
        AppStart.drawer(activity, "Tablica");
        activity.showSoftKeyboard(true);
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** The settings file of the current profile. */
    private String saved() throws Exception {
        return FileUtils.readFileToString(ProfileManager_.getInstance_(activity).getSettingsFile(), "UTF-8");
    }

    @Test
    public void securityPageSetsTheEditorSyncAndScanPinsThatGuardTheirScreens() throws Exception {
        AppStart.drawer(activity, "Ustawienia");
        page("Bezpieczeństwo");
        AppStart.tap(row("PIN edytora"), "Ustaw PIN");
        pin("1111");
        pin("1111");
        AppStart.tap(row("PIN synchronizacji"), "Ustaw PIN");
        pin("2222");
        pin("2222");
        AppStart.tap(row("PIN skanowania"), "Ustaw PIN");
        pin("3333");
        pin("3333");
        // All three PINs sit next to one another, in this order, in the saved JSON.
        assertTrue(saved().contains("\"editorPin\":\"1111\",\"syncPin\":\"2222\",\"scanPin\":\"3333\""));

        AppStart.drawer(activity, "Tablica");
        AppStart.drawer(activity, "Edytor");
        // Each guarded screen opens the keypad with its own title, and the right PIN lets that
        // screen through.
        assertEquals("Podaj PIN edytora", keypad().title);
        pin("1111");
        assertTrue(content() instanceof EditorBoardFragment);
        AppStart.drawer(activity, "Synchronizacja");
        assertEquals("Podaj PIN synchronizacji", keypad().title);
        pin("2222");
        assertTrue(content() instanceof SyncFragment);
        AppStart.drawer(activity, "Tablica");
        AppStart.drawer(activity, "Włącz skanowanie");
        assertEquals("Podaj PIN skanowania", keypad().title);
        pin("3333");
        // The scan PIN guards turning scanning on, so the check is on ScanModeManager rather than
        // on a fragment.
        assertTrue(ScanModeManager_.getInstance_(activity).isEnabled());
    }

    @Test
    public void keepScreenOnIsClearedOnTheRecreatedWindow() throws Exception {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking with the flag gives keepOn when it is set and 0 when it is cleared.
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        AppStart.drawer(activity, "Ustawienia");
        page("Bezpieczeństwo");
        AppStart.tap(row("Jak w systemie"), "Jak w systemie");
        assertTrue(saved().contains("\"keepDisplayOn\":false"));
        // Jak w systemie stores keepDisplayOn false and recreates the activity, so the controller
        // now holds a new instance whose window lacks the flag.
        assertNotSame(activity, controller.get());
        assertEquals(0, controller.get().getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void unregisterAfterThePukTakesTheDeviceOffTheServer() throws Exception {
        AppStart.drawer(activity, "Ustawienia");
        page("Bezpieczeństwo");
        AppStart.tap(row("Wyrejestruj"), "Wyrejestruj");
        assertEquals("Podaj kod PUK", keypad().title);
        // 4321 is the PUK; the two dialogs after it are answered Tak and then Nie, after which the
        // app returns to Register.
        pin("4321");
        AppStart.tap(AppStart.dialog(), "Tak");
        AppStart.tap(AppStart.dialog(), "Nie");
        AppStart.await(() -> AppStateController_.getInstance_(activity).getState() == AppStateController.State.Register);
        // The server's devices.json no longer holds the device token, while the local board file
        // is kept.
        assertFalse(FileUtils.readFileToString(AppStart.data.resolve("devices.json").toFile(), "UTF-8").contains(AppStart.TOKEN));
        assertTrue(ProfileManager_.getInstance_(activity).getBoardFile().exists());
        assertTrue(content() instanceof RegisterFragment);
    }

    @Test
    public void restoreBoardsAfterThePukIsDoneByTheServer() throws Exception {
        // previous and current differ in origin; after Przywróć and the PUK, the board from
        // previous, {}, is expected in current.json.
        FileUtils.write(AppStart.data.resolve("sync/1/previous.json").toFile(), "{\"board\":\"{}\",\"origin\":\"a;b;c\"}", "UTF-8");
        FileUtils.write(AppStart.data.resolve("sync/1/current.json").toFile(), "{\"origin\":\"a;b;d\"}", "UTF-8");
        AppStart.drawer(activity, "Ustawienia");
        page("Bezpieczeństwo");
        AppStart.tap(row("Przywracanie tablic"), "Przywróć");
        pin("4321");
        // The success dialog appears only after the server answers, so the test waits for a
        // showing dialog before looking for its text.
        AppStart.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AppStart.find(AppStart.dialog(), "Tablice zostały przywrócone.");
        assertTrue(FileUtils.readFileToString(AppStart.data.resolve("sync/1/current.json").toFile(), "UTF-8").contains("\"board\":\"{}\""));
    }

    @Test
    public void settingsProfilesSwitchAndRename() throws Exception {
        AppStart.drawer(activity, "Ustawienia");
        AppStart.tap(window, "Od dołu");
        activity.getOnBackPressedDispatcher().onBackPressed();
        Spinner profiles = activity.findViewById(R.id.spinner);
        // Od dołu was set on profile 0; profile 1 shows its own scan page with Od góry checked,
        // and switching back finds reverse still true, so scan settings are held per profile.
        profiles.setSelection(1);
        // The idle lets the spinner's selection handling run before the index is read.
        AppStart.idle(Duration.ofMillis(100));
        assertEquals(1, SettingsManager_.getInstance_(activity).getSelectedProfileIndex());
        page("Skanowanie");
        assertTrue(((RadioButton) AppStart.find(window, "Od góry")).isChecked());
        activity.getOnBackPressedDispatcher().onBackPressed();
        profiles.setSelection(0);
        AppStart.idle(Duration.ofMillis(100));
        assertTrue(SettingsManager_.getInstance_(activity).getScanSettings().getReverse());

        // A long click on the selected profile opens a rename dialog prefilled with Profil 1; the
        // name typed with spaces is saved and shown trimmed as Ania.
        profiles.getSelectedView().performLongClick();
        AppStart.idle(Duration.ofMillis(100));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) AppStart.find(rename.getWindow().getDecorView(), "Profil 1")).setText(" Ania ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(Duration.ofMillis(100));
        assertEquals("Ania", ((TextView) profiles.getSelectedView()).getText().toString());
        assertTrue(saved().contains("\"name\":\"Ania\""));
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private Fragment settings() {
        // Only a resumed SettingsFragment counts, so one that is merely kept in the manager is
        // treated as closed.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof SettingsFragment && f.isResumed())
                return f;
        return null;
    }

    /** Opens a page from the list of settings groups. */
    private void page(String name) {
        AppStart.tap(row(name), name);
    }

    private View row(String title) {
        return AppStart.row(window, title);
    }

    private PinFragment keypad() {
        PinFragment pin = null;
        // Keeps the last PinFragment listed, so with several keypads the one listed last is used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof PinFragment)
                pin = (PinFragment) f;
        assertNotNull("no PIN keypad", pin);
        return pin;
    }

    /** Types the digits on the open PIN keypad and presses OK. */
    private void pin(String digits) {
        PinFragment pin = keypad();
        int[] ids = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char c : digits.toCharArray())
            pin.getView().findViewById(ids[c - '0']).performClick();
        pin.getView().findViewById(R.id.ok).performClick();
        // Lets the keypad's result, such as closing, a toast or the next screen, run before the
        // caller checks it.
        AppStart.idle(java.time.Duration.ofMillis(100));
    }
}
