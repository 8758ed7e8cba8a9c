/*
 * Checks that CloneUtil.clone copies a folder board and its child with new ids and leaves the
 * source unchanged, while cloneFlat keeps the folder's id.
 */
package pl.telraria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.telraria.model.Board;

@RunWith(RobolectricTestRunner.class)
public class CloneUtilTest {

    @Test
    public void cloneCopiesChildBoardsWithNewIds() {
        Board folder = Board.deserialize("{\"id\":3,\"folder\":true,\"symbols\":[{\"id\":7,\"title\":\"kot\"}]}");
        Board child = folder.getSymbol(0);

        Board copy = CloneUtil.clone(folder);

        assertNotEquals(3, copy.getId());
        assertEquals(1, copy.getSymbols().size());
        assertEquals("kot", copy.getSymbols().get(0).getTitle());
        assertNotEquals(7, copy.getSymbols().get(0).getId());
        copy.getSymbols().get(0).setTitle("pies");
        assertEquals("kot", child.getTitle());
        // A symbol without children is cloned with its symbols left null, not empty.
        assertNull(CloneUtil.clone(child).getSymbolsOrNull());
        assertEquals(3, CloneUtil.cloneFlat(folder).getId());
    }
}
