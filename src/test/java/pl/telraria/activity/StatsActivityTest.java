/*
 * Checks the stats screen from start to end. One history entry is added, and the intent that
 * StatsActivity.show starts from the main activity is used to build the stats activity. Its list,
 * date index and PDF export are then checked.
 */
package pl.telraria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.app.R;
import pl.telraria.manager.HistoryManager_;
import standin.ApiServer;

/** StatsActivity: the history of the given days and its PDF. */
@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void showsTheDaysHistoryAndClosesOnceItsPdfIsMade() throws Exception {
        server = AppStart.registered(Boards.RECORDED);
        MainActivity_ main = AppStart.operational().get();
        HistoryManager_.getInstance_(main).add("kot ma psa");
        StatsActivity.show(main, 10);
        // show only starts the activity, so the started intent is taken from the shadow and built
        // into a real activity that receives the extras for 10 days.
        Intent intent = shadowOf(main).getNextStartedActivity();
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, intent).setup().get();

        ListView list = stats.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        AppStart.find(list.getAdapter().getView(0, null, list), "kot ma psa");
        // The index is expected to show today's date as month and day, since the entry was added
        // just now.
        AppStart.find(stats.findViewById(R.id.index), new java.text.SimpleDateFormat("MM.dd").format(new java.util.Date()));

        // Export needs both storage permissions. Once they are granted, the click makes the PDF,
        // the activity finishes, and the last activity it started is a chooser.
        shadowOf(stats.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        stats.findViewById(R.id.exportButton).performClick();
        AppStart.await(stats::isFinishing);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(stats).getNextStartedActivity().getAction());
    }
}
