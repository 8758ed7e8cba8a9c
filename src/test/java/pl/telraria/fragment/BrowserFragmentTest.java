/*
 * Tests adding symbols to the board being edited, first from the symbol library browser and then
 * from the symbol search. Before each test the editor is opened through the drawer and Dodaj is
 * tapped, and the configurator's add_many button opens the browser. Editor helpers then find the
 * shown fragments and the symbol views and tap them. Each test selects symbols by their checkboxes
 * or by select-all and runs menu_add. It then checks that the browser or the search is closed and
 * that the edited board's titles are its starting kot, pies and Jedzenie followed by the added
 * symbols.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import standin.ApiServer;

/**
 * The symbol library browser and the symbol search, as the editor's "Dodaj", then "Wiele
 * symboli z biblioteki" opens them over the packet the app downloaded from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {

    private ApiServer server;
    private MainActivity_ activity;
    private BrowserFragment browser;

    @Before
    public void start() throws Exception {
        // PETS_AND_FOOD gives the edited board its starting titles kot, pies and Jedzenie, and
        // every final assertion begins with these.
        server = AppStart.registered(Boards.PETS_AND_FOOD, Boards.YES_NO);
        activity = AppStart.operational().get();
        Editor.open(activity);
        Editor.tap(activity, "Dodaj");
        Editor.shown(activity, NewSymbolConfigurator.class).getView().findViewById(R.id.add_many).performClick();
        ShadowLooper.idleMainLooper();
        // Editor.shown returns null when no BrowserFragment is added, and each test would then
        // fail on its first use of browser.toolbar.
        browser = Editor.shown(activity, BrowserFragment.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void check(String title) {
        // The symbol is looked up in dialog_frame first and then in content, and idling lets the
        // selection reach the toolbar's menu.
        Editor.symbol(activity, title).findViewById(carbon.R.id.checkbox).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensPacketsAndFoldersAndAddsTheSelected() {
        // The browser opens the first packet; back goes to the list of packets, named as their folders.
        Editor.navigate(browser.toolbar);
        // The packet list names its packets after their folders, so przyklad opens the packet and
        // Zwierzęta opens its folder.
        Editor.tap(activity, "przyklad");
        Editor.tap(activity, "Zwierzęta");
        check("kot");
        check("pies");
        browser.toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0);
        ShadowLooper.idleMainLooper();
        assertNull(Editor.shown(activity, BrowserFragment.class));
        // The checked symbols are appended after the board's three symbols, even though kot and
        // pies are already on the board.
        assertEquals(Arrays.asList("kot", "pies", "Jedzenie", "kot", "pies"), Editor.titles(activity));
    }

    @Test
    public void searchesAndAddsTheSelected() {
        browser.toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        SymbolSearchFragment search = Editor.shown(activity, SymbolSearchFragment.class);
        search.query.setText("jabłko");
        search.query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Results arrive later than the editor action, so AppStart.await is used to wait until
        // exactly one item is listed before anything is checked.
        AppStart.await(() -> search.countItems() == 1);
        check("jabłko");
        search.toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0);
        ShadowLooper.idleMainLooper();
        assertNull(Editor.shown(activity, SymbolSearchFragment.class));
        // Adding from the search closes both the search and the browser it was opened from.
        assertNull(Editor.shown(activity, BrowserFragment.class));
        assertEquals(Arrays.asList("kot", "pies", "Jedzenie", "jabłko"), Editor.titles(activity));
    }

    @Test
    public void selectAllInAFolderAddsItsSymbols() {
        Editor.navigate(browser.toolbar);
        Editor.tap(activity, "przyklad");
        Editor.tap(activity, "Zwierzęta");
        browser.toolbar.getMenu().performIdentifierAction(R.id.menu_select_all, 0);
        ShadowLooper.idleMainLooper();
        // performIdentifierAction reports whether the item was performed, so this also asserts
        // that menu_add is available after select-all.
        assertTrue(browser.toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("kot", "pies", "Jedzenie", "kot", "pies"), Editor.titles(activity));
    }

    @Test
    public void selectAllOfTheSearchResultsAddsThem() {
        browser.toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        SymbolSearchFragment search = Editor.shown(activity, SymbolSearchFragment.class);
        search.query.setText("chleb");
        search.query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppStart.await(() -> search.countItems() == 1);
        // The assertion here shows that select-all is available on the search's toolbar, not only
        // on the browser's.
        assertTrue(search.toolbar.getMenu().performIdentifierAction(R.id.menu_select_all, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(search.toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("kot", "pies", "Jedzenie", "chleb"), Editor.titles(activity));
    }
}
