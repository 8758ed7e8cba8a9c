package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pl.telraria.AppStart;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.BoardSearchManager_;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BoardSearchFragmentTest {

    /**
     * A search with no results shows the (carbon) result frame at once, keeps it up for 3 s, then
     * fades it out before the search closes.
     */
    @Test
    public void anEmptyResultShowsAtOnceAndFadesOut() throws Exception {
        ApiServer server = AppStart.server();
        try {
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
        } finally {
            server.stop();
        }
    }
}
