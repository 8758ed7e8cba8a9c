package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.BoardSearchManager_;
import standin.ApiServer;

/**
 * The breadcrumb's search icon: a symbol found in a folder, its path tapped, the folder opens; a
 * search with no results fades its (carbon) result frame out.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardSearchFragmentTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void tappingTheFoundPathOpensItsFolder() throws Exception {
        server = AppStart.registered(Boards.ANIMALS);
        MainActivity_ activity = AppStart.operational().get();
        BoardFragment board = (BoardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);

        activity.findViewById(R.id.search_in_board).performClick();
        ShadowLooper.idleMainLooper();
        EditText query = activity.findViewById(R.id.query);
        query.setText("kot");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        View result = activity.findViewById(R.id.result_frame);
        AppStart.await(() -> AppStart.withText(result, "Zwierzęta") != null);
        result.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(Long.valueOf(11), board.getDestinationId());
        assertTrue(AppStart.texts(board.getView()).contains("kot"));
    }

    /**
     * A search with no results shows the (carbon) result frame at once, keeps it up for 3 s, then
     * fades it out before the search closes.
     */
    @Test
    public void anEmptyResultShowsAtOnceAndFadesOut() throws Exception {
        server = AppStart.server();
        MainActivity_ activity = AppStart.launch().get();
        BoardSearchFragment search = BoardSearchFragment_.builder().build();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.dialog_frame, search).commitNow();
        View result = search.getView().findViewById(R.id.result_frame);

        BoardSearchManager_.getInstance_(activity).clear();
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(1f, result.getAlpha(), 0f);
        assertEquals(View.GONE, search.getView().findViewById(R.id.query_frame).getVisibility());

        // 3 s later it fades: it stays visible while its alpha goes down, then it is gone.
        ShadowLooper.idleMainLooper(2990, TimeUnit.MILLISECONDS);
        boolean fading = false;
        for (int i = 0; i < 1000 && result.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            fading |= result.getVisibility() == View.VISIBLE && result.getAlpha() > 0f && result.getAlpha() < 1f;
        }
        assertTrue(fading);
        assertEquals(View.GONE, result.getVisibility());
        assertEquals(1f, result.getAlpha(), 0f);

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(search.isAdded());
    }
}
