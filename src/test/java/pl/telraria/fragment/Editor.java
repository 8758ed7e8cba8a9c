package pl.telraria.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.telraria.AppStart;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.model.Board;
import pl.telraria.view.SymbolView;

/** The editor's screens as the program reaches them, for the editor jobs' tests. */
final class Editor {

    private Editor() {
    }

    /** Opens the drawer and taps its "Edytor". */
    static void open(MainActivity_ activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        AppStart.tap(activity.findViewById(R.id.navigation_dawer_container), "Edytor");
    }

    static Fragment content(MainActivity_ activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The shown fragment of this type among the activity's. */
    static <T extends Fragment> T shown(MainActivity_ activity, Class<T> type) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded())
                return type.cast(f);
        return null;
    }

    /** The symbol view titled so: in the browser or search over the board, or on the board. */
    static SymbolView symbol(MainActivity_ activity, String title) {
        SymbolView found = symbol(activity.findViewById(R.id.dialog_frame), title);
        if (found == null)
            found = symbol(activity.findViewById(R.id.content), title);
        if (found == null)
            throw new AssertionError("no symbol \"" + title + "\" among "
                    + AppStart.texts(activity.findViewById(R.id.main_container)));
        return found;
    }

    private static SymbolView symbol(View view, String title) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof SymbolView && ((SymbolView) view).getSymbol() != null
                && title.equals(((SymbolView) view).getSymbol().getTitle()))
            return (SymbolView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SymbolView found = symbol(((ViewGroup) view).getChildAt(i), title);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * A finger's tap, which comes a quarter of a second after what went before at least (the
     * browser takes no tap within 200 ms of the wall clock after the one before): the activity
     * hears of the user's interaction, then the view is clicked.
     */
    static void touch(MainActivity_ activity, View view) {
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        activity.onUserInteraction();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the symbol. */
    static void tap(MainActivity_ activity, String title) {
        touch(activity, symbol(activity, title).findViewById(carbon.R.id.button));
    }

    /** Taps the symbol, then the radial menu's item with this tag (edit, delete, copy, ...). */
    static void menu(MainActivity_ activity, String title, String item) {
        tap(activity, title);
        View button = activity.getWindow().getDecorView().findViewWithTag(item);
        if (button == null)
            throw new AssertionError("no menu item " + item);
        touch(activity, button);
    }

    /**
     * A finger's drag from the symbol titled from onto the one titled to, in the list holding them:
     * a press held past the long-press time, moves, and a lift.
     */
    static void drag(MainActivity_ activity, String from, String to) {
        View a = symbol(activity, from), b = symbol(activity, to);
        RecyclerView list = (RecyclerView) a.getParent();
        float x = a.getX() + a.getWidth() / 2f, y = a.getY() + a.getHeight() / 2f;
        float dx = b.getX() + b.getWidth() / 2f - x, dy = b.getY() + b.getHeight() / 2f - y;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        step(700);
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
            step(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        step(500);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the given time pass on the main looper a task at a time, for screens that animate on
     * every frame (a list scrolling under a dragged symbol, the recording screen's animations),
     * where the looper is never idle.
     */
    static void step(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200 && !looper.isIdle(); i++)
            looper.runOneTask();
    }

    /** Answers the intent started last for a result, as the other app (gallery, camera, crop) does. */
    static void answer(MainActivity_ activity, Intent result) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the navigation (back) button of a toolbar. */
    static void navigate(androidx.appcompat.widget.Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no navigation button");
    }

    /** Answers the yes/no dialog shown last, ticking its checkbox first when asked. */
    static void answer(boolean yes, boolean tick) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (tick)
            dialog.findViewById(carbon.R.id.checkbox).performClick();
        for (int id : yes ? new int[]{R.id.red_yes, R.id.accent_yes, R.id.ok} : new int[]{R.id.no})
            if (dialog.findViewById(id).getVisibility() == View.VISIBLE) {
                dialog.findViewById(id).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no answer button");
    }

    /** Clicks a view of the editor's toolbox. */
    static void toolbox(MainActivity_ activity, int id) {
        activity.findViewById(R.id.content).findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The titles of the board being edited. */
    static List<String> titles(MainActivity_ activity) {
        List<String> titles = new ArrayList<>();
        for (Board symbol : board(activity).getSymbols())
            titles.add(symbol.getTitle());
        return titles;
    }

    /** The board being edited. */
    static Board board(MainActivity_ activity) {
        return ((EditorBoardFragment) content(activity)).getCurrentBoard();
    }
}
