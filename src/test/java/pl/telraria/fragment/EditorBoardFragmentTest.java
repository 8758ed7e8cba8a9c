/*
 * Robolectric tests that drive the board editor of a registered, operational app through the
 * Editor helper. The app runs against a local ApiServer that holds two boards. Each test opens the
 * editor, picks entries from a symbol's menu or the toolbox, and answers the dialogs that follow.
 * It then reads the edited board back as titles in grid order, where null marks an empty place, or
 * as Board symbols. Every test gets a fresh server and activity from start, and stop shuts the
 * server down. The last test pauses the activity and polls the board file until it holds the saved
 * result.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.FixedSymbolsManager_;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.model.Board;
import pl.telraria.model.SecuritySettings;
import standin.ApiServer;

/** The board editor, opened from the drawer's "Edytor" in the Operational state. */
@RunWith(RobolectricTestRunner.class)
public class EditorBoardFragmentTest {

    /**
     * Started anew for each test by start and stopped by stop.
     */
    private ApiServer server;
    /**
     * Kept beside the activity so that a test can drive the lifecycle, as savesTheBoardsOnPause
     * does with pause.
     */
    private ActivityController<MainActivity_> controller;
    private MainActivity_ activity;

    @Before
    public void start() throws Exception {
        // The tests below expect kot, pies and the folder Jedzenie (holding jabłko) in the grid,
        // and nie and tak in the fixed column, all from these two boards.
        server = AppStart.registered(Boards.PETS_AND_FOOD, Boards.YES_NO);
        controller = AppStart.operational();
        activity = controller.get();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void editorPinGuardsTheEditor() {
        // The PIN is written back with setSettings before the editor is opened, so the next open
        // asks for it.
        SettingsManager settings = SettingsManager_.getInstance_(activity);
        SecuritySettings security = settings.getSecuritySettings();
        security.setEditorPin("12");
        settings.setSettings(security);

        Editor.open(activity);
        PinFragment pin = Editor.shown(activity, PinFragment.class);
        assertNotNull(pin);
        // Cancelling the PIN must leave the plain BoardFragment as content, not the editor.
        pin.getView().findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Editor.content(activity) instanceof BoardFragment);

        Editor.open(activity);
        pin = Editor.shown(activity, PinFragment.class);
        // Buttons 1 then 2 spell the PIN "12" set above, so OK lets the editor replace the board
        // and closes the PIN dialog.
        pin.getView().findViewById(R.id.button1).performClick();
        pin.getView().findViewById(R.id.button2).performClick();
        pin.getView().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Editor.shown(activity, PinFragment.class));
        assertTrue(Editor.content(activity) instanceof EditorBoardFragment);
    }

    @Test
    public void editsASymbol() {
        Editor.open(activity);
        Editor.menu(activity, "kot", "edit");
        SymbolEditorDialog dialog = Editor.shown(activity, SymbolEditorDialog.class);
        View view = dialog.getView();
        // Each control set here pairs with one assertion below: the full font scale gives a text
        // scale above 1, grammar_3 gives grammar 3, addToDialog gives always-add and dontSayName
        // gives don't-say.
        dialog.title.setText("kotek");
        dialog.moreOptions.setChecked(true);
        dialog.readAs.setText("mruczek");
        dialog.fontScale.setProgress(dialog.fontScale.getMax());
        dialog.textAsIs.setChecked(true);
        dialog.onlyText.setChecked(true);
        dialog.grammar_3.setChecked(true);
        dialog.isFolder.setChecked(true);
        dialog.addToDialog.setChecked(true);
        dialog.dontSayName.setChecked(true);
        // The permission is granted before "change image" so that the picker's "from file" can
        // start the chooser.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        view.findViewById(R.id.change_image).performClick();
        ShadowLooper.idleMainLooper();
        Editor.shown(activity, ImagePicker.class).getView().findViewById(R.id.from_file).performClick();
        // Plays the chooser's result, handing back a PNG from the stubs folder as a file URI.
        Editor.answer(activity, new Intent().setData(Uri.fromFile(new File("stubs/server/data/search/dom.png"))));
        Editor.shown(activity, ImagePicker.class).getView().findViewById(R.id.select).performClick();
        ShadowLooper.idleMainLooper();
        // Once the image is selected, the dialog's symbol preview already shows the new title.
        assertTrue(AppStart.texts(dialog.symbolContainer).contains("kotek"));
        view.findViewById(R.id.select).performClick();
        ShadowLooper.idleMainLooper();

        // kot was the first symbol and editing keeps it at index 0.
        Board kot = Editor.board(activity).getSymbol(0);
        assertEquals("kotek", kot.getTitle());
        assertEquals("mruczek", kot.getSpokenName());
        assertTrue(kot.getTextScale() > 1);
        assertTrue(kot.isTextAsIs());
        assertTrue(kot.isOnlyText());
        assertEquals(3, (int) kot.getGrammar());
        assertTrue(kot.isFolder());
        assertTrue(kot.isAlwaysAdd());
        assertTrue(kot.isDontSay());
        // The picked image was copied into the profile, so its image name resolves to an existing
        // file.
        assertTrue(ProfileManager_.getInstance_(activity).getImageFile(kot.getImage()).isFile());
        assertNotNull(Editor.symbol(activity, "kotek"));
    }

    @Test
    public void deletesWithOrWithoutLeavingASpace() {
        Editor.open(activity);
        Editor.menu(activity, "kot", "delete");
        // With these answers kot is removed outright and the remaining symbols close up.
        Editor.answer(true, false);
        assertEquals(Arrays.asList("pies", "Jedzenie"), Editor.titles(activity));

        Editor.menu(activity, "pies", "delete");
        // With these answers the place of pies is kept: its title reads null and the symbol stays
        // on the board, marked Invisible.
        Editor.answer(true, true);
        assertEquals(Arrays.asList(null, "Jedzenie"), Editor.titles(activity));
        assertEquals(Board.Visibility.Invisible, Editor.board(activity).getSymbol(0).getVisibility());
    }

    @Test
    public void copiesCutsAndPastes() {
        Editor.open(activity);
        Editor.menu(activity, "kot", "copy");
        Editor.menu(activity, "pies", "paste");
        // Pasting on pies inserts the copy before it, so kot appears twice, and the copy gets an
        // id of its own.
        assertEquals(Arrays.asList("kot", "kot", "pies", "Jedzenie"), Editor.titles(activity));
        assertTrue(Editor.board(activity).getSymbol(0).getId() != Editor.board(activity).getSymbol(1).getId());

        // A cut and paste moves the folder with its contents: Jedzenie lands before the first kot
        // and still holds jabłko.
        Editor.menu(activity, "Jedzenie", "cut");
        Editor.menu(activity, "kot", "paste");
        assertEquals(Arrays.asList("Jedzenie", "kot", "kot", "pies"), Editor.titles(activity));
        assertEquals("jabłko", Editor.board(activity).getSymbol(0).getSymbol(0).getTitle());
    }

    @Test
    public void hidesShowsAndEnters() {
        Editor.open(activity);
        Editor.menu(activity, "kot", "hide");
        // These answers hide kot as Gone, and "show" brings it back as Visible. The answers for
        // pies give Invisible instead.
        Editor.answer(false, false);
        assertEquals(Board.Visibility.Gone, Editor.board(activity).getSymbol(0).getVisibility());
        Editor.menu(activity, "kot", "show");
        assertEquals(Board.Visibility.Visible, Editor.board(activity).getSymbol(0).getVisibility());
        Editor.menu(activity, "pies", "hide");
        Editor.answer(true, false);
        assertEquals(Board.Visibility.Invisible, Editor.board(activity).getSymbol(1).getVisibility());

        // Entering a folder makes the editor list that folder's symbols.
        Editor.menu(activity, "Jedzenie", "enter");
        assertEquals(Arrays.asList("jabłko"), Editor.titles(activity));
    }

    @Test
    public void addsEmptyPlaces() {
        Editor.open(activity);
        Editor.menu(activity, "pies", "add");
        NewSymbolConfigurator configurator = Editor.shown(activity, NewSymbolConfigurator.class);
        View options = configurator.getView();
        // The board ends up with three empty places before pies, so two clicks on plus raise the
        // configurator's count to three.
        options.findViewById(R.id.plusminus_view_plus).performClick();
        options.findViewById(R.id.plusminus_view_plus).performClick();
        options.findViewById(R.id.add_empty).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("kot", null, null, null, "pies", "Jedzenie"), Editor.titles(activity));
    }

    @Test
    public void stylesASelectedGroup() {
        Editor.open(activity);
        // In select mode each symbol shows a checkbox. Editing one checked symbol opens
        // GroupEditorDialog for the whole selection, not the single-symbol editor.
        Editor.toolbox(activity, R.id.select);
        Editor.symbol(activity, "kot").findViewById(carbon.R.id.checkbox).performClick();
        Editor.symbol(activity, "pies").findViewById(carbon.R.id.checkbox).performClick();
        Editor.menu(activity, "pies", "edit");
        GroupEditorDialog group = Editor.shown(activity, GroupEditorDialog.class);
        // A scale of 0 gives both selected symbols the same text scale below 1, while the
        // unselected Jedzenie keeps a null scale.
        group.fontScale.setProgress(0);
        group.getView().findViewById(R.id.select).performClick();
        ShadowLooper.idleMainLooper();
        Board board = Editor.board(activity);
        assertTrue(board.getSymbol(0).getTextScale() < 1);
        assertEquals(board.getSymbol(0).getTextScale(), board.getSymbol(1).getTextScale());
        assertNull(board.getSymbol(2).getTextScale());
    }

    @Test
    public void dragsToReorderInTheGridAndTheFixedColumn() {
        Editor.open(activity);
        // Dropping kot on Jedzenie puts it after Jedzenie, at the end: pies, Jedzenie, kot.
        Editor.drag(activity, "kot", "Jedzenie");
        assertEquals(Arrays.asList("pies", "Jedzenie", "kot"), Editor.titles(activity));

        // A drag in the fixed column reorders FixedSymbolsManager's board, which is read back
        // directly here.
        Editor.drag(activity, "nie", "tak");
        List<String> fixed = new ArrayList<>();
        for (Board symbol : FixedSymbolsManager_.getInstance_(activity).getBoard().getSymbols())
            fixed.add(symbol.getTitle());
        assertEquals(Arrays.asList("nie", "tak"), fixed);
    }

    @Test
    public void undoesAndRedoes() {
        Editor.open(activity);
        Editor.menu(activity, "kot", "delete");
        Editor.answer(true, false);
        // Undo brings the deleted kot back in its old place, and redo deletes it again.
        Editor.toolbox(activity, R.id.undo);
        assertEquals(Arrays.asList("kot", "pies", "Jedzenie"), Editor.titles(activity));
        Editor.toolbox(activity, R.id.redo);
        assertEquals(Arrays.asList("pies", "Jedzenie"), Editor.titles(activity));
    }

    @Test
    public void savesTheBoardsOnPause() throws Exception {
        Editor.open(activity);
        Editor.menu(activity, "kot", "delete");
        Editor.answer(true, false);
        // Pausing the activity starts the save of the boards.
        controller.pause();
        File file = ProfileManager_.getInstance_(activity).getBoardFile();
        // The file is written in the background: it is read until it holds a whole board.
        Board[] saved = {null};
        // The one-element array lets the lambda hand the parsed board out. The check waits both
        // for kot to be gone from the text and for the text to deserialize to a non-null board.
        AppStart.await(() -> !read(file).contains("\"kot\"") && (saved[0] = Board.deserialize(read(file))) != null);
        assertEquals("pies", saved[0].getSymbol(0).getTitle());
    }

    /**
     * IOException is rethrown unchecked so that read can be called inside the lambda passed to
     * AppStart.await.
     */
    private static String read(File file) {
        try {
            return FileUtils.readFileToString(file, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
