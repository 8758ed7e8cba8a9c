/*
 * Copies one library Symbol to the app's clipboard and reads it back as boards, checking that the
 * title and image survive and that the result is a plain item rather than a folder.
 */
package pl.telraria.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pl.telraria.AppStart;
import pl.telraria.model.Board;
import pl.telraria.model.Symbol;

/** Paste in the editor: a library symbol on the clipboard goes onto the board as a board item. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardManagerTest {

    @Test
    public void librarySymbolPastesAsABoardItem() {
        ClipboardManager clipboard = ClipboardManager_.getInstance_(AppStart.app());
        clipboard.copy(Symbol.builder().id(1).title("kot").spokenName("kot")
                .image("mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b").build());

        // getAsBoards converts the copied symbol; only the first element is checked.
        List<Board> pasted = clipboard.getAsBoards();

        assertEquals("kot", pasted.get(0).getTitle());
        assertEquals("mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b", pasted.get(0).getImage());
        assertFalse(pasted.get(0).isFolder());
    }
}
