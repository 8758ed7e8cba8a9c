/*
 * Tests the sentence bar on a 640x400 dp screen, both through real touches and through calls on
 * its adapter. Before each test the bar gets three items, made by touching pies on the board and
 * then tak and nie in the right fixed column. The tests speak the whole sentence, delete items,
 * reorder and remove them as the drag and swipe managers would, add a typed text item, and fill
 * the bar up to its limit. Settings changes go through SettingsManager and are followed by a pause
 * and resume of the activity.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pl.telraria.AppStart.withText;
import static pl.telraria.AppStart.spoken;
import static pl.telraria.AppStart.touch;
import static pl.telraria.AppStart.texts;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.adapter.DialogAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.model.DialogSettings;
import standin.ApiServer;

/** The sentence bar above the board. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp")
public class DialogBarFragmentTest {

    private ApiServer server;
    private ActivityController<MainActivity_> controller;
    private MainActivity_ activity;
    /**
     * The sentence bar's RecyclerView, whose adapter is wrapped by the drag and swipe library.
     * Texts are therefore read from the views, and DialogAdapter is reached with
     * WrapperAdapterUtils.
     */
    private RecyclerView bar;

    @Before
    public void start() throws Exception {
        server = AppStart.registered(Boards.FOLDERS, Boards.YES_NO);
        controller = AppStart.operational();
        activity = controller.get();
        bar = activity.findViewById(R.id.recycler_view);
        // After these three touches every test starts with the bar holding pies, tak and nie, in
        // that order.
        touch(activity.findViewById(R.id.board), "pies");
        touch(activity.findViewById(R.id.fixed_symbols_right), "tak");
        touch(activity.findViewById(R.id.fixed_symbols_right), "nie");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void barSpeaksAllDeletesTheLastAndClearsOnLongPress() {
        assertEquals(Arrays.asList("pies", "tak", "nie"), texts(bar));

        touch(bar, "tak");
        // Tapping any single item, here the middle one, speaks the whole bar joined by spaces.
        assertEquals("pies tak nie", spoken());

        // A short touch on delete removes only the last item, while the long press below clears
        // the bar.
        touch(activity.findViewById(R.id.delete));
        assertEquals(Arrays.asList("pies", "tak"), texts(bar));
        longPress(activity.findViewById(R.id.delete));
        assertEquals(Arrays.asList(), texts(bar));
    }

    /**
     * The drag and swipe managers' calls on the bar's adapter when a drag ends and a swipe is let
     * go (under Robolectric a long press that starts a drag never lets the looper go idle).
     */
    @Test
    public void draggedItemMovesAndSwipedItemGoes() {
        DialogAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(bar.getAdapter(), DialogAdapter.class);

        // Moving from position 2 to 0 takes nie from last to first. Notifying the outer adapter
        // lets the view re-lay out, and after 1 s of animation the bar reads nie, pies, tak.
        adapter.onMoveItem(2, 0);
        bar.getAdapter().notifyItemMoved(2, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("nie", "pies", "tak"), texts(bar));

        // A left swipe on position 2, now tak, returns no action and removes nothing.
        assertNull(adapter.onSwipeItem(null, 2, SwipeableItemConstants.RESULT_SWIPED_LEFT));
        // A swipe that removes nothing leaves the long-press drag on.
        assertTrue(adapter.getProvider().getDragManager().isInitiateOnLongPressEnabled());
        // A downward swipe on position 2 returns an action, and performing it removes tak, which
        // leaves nie and pies.
        adapter.onSwipeItem(null, 2, SwipeableItemConstants.RESULT_SWIPED_DOWN).performAction();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("nie", "pies"), texts(bar));
    }

    @Test
    public void keyboardButtonAddsATypedTextItem() {
        // The keyboard button opens an edit field, and the typed text becomes an item spoken after
        // the symbols.
        touch(activity.findViewById(R.id.keyboard_container));
        EditText typed = activity.findViewById(R.id.edit);
        typed.setText("ma kota");

        touch(bar, "pies");
        // Tapping pies speaks the whole bar, including the typed text at its end.
        assertEquals("pies tak nie ma kota", spoken());
    }

    @Test
    public void fullBarRefusesMoreWithASnackbar() {
        SettingsManager settingsManager = SettingsManager_.getInstance_(activity);
        DialogSettings settings = settingsManager.getDialogSettings();
        // With the limit set to -1 and the activity paused and resumed, the bar must report itself
        // full within 30 touches. The touches alternate between tak and nie and stop as soon as
        // the snackbar text appears.
        settings.setAmountLimit(-1);
        settingsManager.setSettings(settings);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        for (int i = 0; i < 30 && withText(activity.getWindow().getDecorView(), "Pasek wypowiedzi jest pełny.") == null; i++)
            touch(activity.findViewById(R.id.fixed_symbols_right), i % 2 == 0 ? "tak" : "nie");

        assertNotNull(withText(activity.getWindow().getDecorView(), "Pasek wypowiedzi jest pełny."));
        int count = bar.getAdapter().getItemCount();
        touch(activity.findViewById(R.id.fixed_symbols_right), "tak");
        // Once the bar is full, one more touch leaves its item count unchanged.
        assertEquals(count, bar.getAdapter().getItemCount());
    }

    /**
     * Presses the view's centre through the activity and holds it for 1 s of looper time, which is
     * longer than Android's default long-press timeout, then lifts.
     */
    private void longPress(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates, for example a view at (100, 50) that is 40 by 20 gives
        // x = 120 and y = 60.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The up event reuses the down event's down time, so both belong to one gesture.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
