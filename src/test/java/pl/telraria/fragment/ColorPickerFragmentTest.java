/*
 * Tests that the colour picker, opened from the symbol editor dialog's background colour button,
 * hands the tapped swatch back to that dialog. Pressing the dialog's select button then writes
 * that colour to the edited board's first symbol.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import standin.ApiServer;

/** The colour picker returns the chosen colour to the symbol editor that opened it. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerFragmentTest {

    private ApiServer server;
    private MainActivity_ activity;

    @Before
    public void start() throws Exception {
        server = AppStart.registered(Boards.PETS_AND_FOOD, Boards.YES_NO);
        activity = AppStart.operational().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void returnsTheChosenColourToItsCaller() {
        Editor.open(activity);
        // Taps kot on the editor's board, then the radial menu item tagged edit, which opens the
        // symbol editor dialog.
        Editor.menu(activity, "kot", "edit");
        SymbolEditorDialog editor = Editor.shown(activity, SymbolEditorDialog.class);
        editor.backgroundColor.performClick();
        ColorPickerFragment picker = Editor.shown(activity, ColorPickerFragment.class);
        // This taps the sixth swatch, whose colour is the expected value below.
        picker.flow.getChildAt(5).performClick();
        // 200 ms of looper time lets the picker close before the test checks that it is gone.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNull(Editor.shown(activity, ColorPickerFragment.class));
        assertEquals(0xFFCC3300, editor.backgroundColor.getColor());
        editor.getView().findViewById(R.id.select).performClick();
        ShadowLooper.idleMainLooper();
        // Index 0 is kot, the symbol that was edited, and the cast unboxes its stored colour to
        // compare it with the int literal.
        assertEquals(0xFFCC3300, (int) Editor.board(activity).getSymbol(0).getBackgroundColor());
    }
}
