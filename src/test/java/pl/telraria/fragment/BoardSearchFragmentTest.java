package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import standin.ApiServer;

/** The breadcrumb's search icon: a symbol found in a folder, its path tapped, the folder opens. */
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
}
