/*
 * Shows NewSymbolConfigurator with a fixed tag and records every event that reaches the default
 * EventBus as its toString text. The test registers itself on the bus after the activity launches.
 * Each option click is followed by idling the main looper, so the dismissal and the posted event
 * are handled before the next show. The recorded list keeps arrival order, so one assertEquals
 * checks both the payloads and their sequence.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import pl.telraria.AppStart;
import pl.telraria.activity.DialogHandlingActivity;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import standin.ApiServer;

/**
 * The editor's first step of adding to a board, shown as EditorBoardFragment shows it: each choice
 * reaches MainActivity (a DialogHandlingActivity), which posts it with the dialog's tag.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSymbolConfiguratorTest {

    /**
     * Used both as the fragment-manager tag for finding the dialog and as the tag carried in every
     * expected event.
     */
    private static final String TAG = "new_symbol";

    private ApiServer server;
    private MainActivity_ activity;
    /**
     * Filled by the three subscribers in delivery order and compared as a whole.
     */
    private final List<String> posted = new ArrayList<>();

    /**
     * EventBus picks a handler by its parameter's class, so each event type needs its own method
     * even though all three do the same thing.
     */
    @Subscribe
    public void onEvent(DialogHandlingActivity.OnSymbolPreconfigured event) {
        posted.add(event.toString());
    }

    @Subscribe
    public void onEvent(DialogHandlingActivity.AddManySymbols event) {
        posted.add(event.toString());
    }

    @Subscribe
    public void onEvent(DialogHandlingActivity.AddEmptySymbol event) {
        posted.add(event.toString());
    }

    @Before
    public void start() throws Exception {
        server = AppStart.server();
        activity = AppStart.launch().get();
        // Registration must come before any show, or the events arrive with no subscriber here.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eachChoiceReachesTheListener() {
        choose(R.id.new_symbol);
        choose(R.id.new_folder);
        choose(R.id.new_folder_dialog);
        choose(R.id.add_many);
        // The add-empty option is used on an open dialog: two plus clicks before add_empty lead to
        // amount=3 in the expected event.
        View options = show(false);
        options.findViewById(R.id.plusminus_view_plus).performClick();
        options.findViewById(R.id.plusminus_view_plus).performClick();
        options.findViewById(R.id.add_empty).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(
                "DialogHandlingActivity.OnSymbolPreconfigured(tag=new_symbol, isBoard=false, addToDialog=false)",
                "DialogHandlingActivity.OnSymbolPreconfigured(tag=new_symbol, isBoard=true, addToDialog=false)",
                "DialogHandlingActivity.OnSymbolPreconfigured(tag=new_symbol, isBoard=true, addToDialog=true)",
                "DialogHandlingActivity.AddManySymbols(tag=new_symbol)",
                "DialogHandlingActivity.AddEmptySymbol(tag=new_symbol, amount=3)"), posted);
        assertNull("each choice closes the dialog", activity.getSupportFragmentManager().findFragmentByTag(TAG));
    }

    @Test
    public void fixedSymbolsGetNoFolder() {
        // With noBoardAllowed true, both folder options are hidden while the plain symbol option
        // stays visible.
        View options = show(true);
        assertFalse(options.findViewById(R.id.new_folder).isShown());
        assertFalse(options.findViewById(R.id.new_folder_dialog).isShown());
        assertTrue(options.findViewById(R.id.new_symbol).isShown());
    }

    private void choose(int option) {
        // Each choice closes the dialog, so every option gets a freshly shown one.
        show(false).findViewById(option).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The options, as the editor shows the dialog. */
    private View show(boolean noBoardAllowed) {
        // show commits the dialog transaction asynchronously, hence the idle before the lookup.
        NewSymbolConfigurator_.builder().tag(TAG).noBoardAllowed(noBoardAllowed).build()
                .show(activity.getSupportFragmentManager(), TAG);
        ShadowLooper.idleMainLooper();
        // getView is non-null only after the idle above has run the transaction.
        return activity.getSupportFragmentManager().findFragmentByTag(TAG).getView().findViewById(R.id.options);
    }
}
