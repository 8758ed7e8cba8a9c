/*
 * Covers the screen shown when a subscription has ended, and its renew button. A device first
 * reaches Operational; it is then registered again with a licence whose end has passed and
 * relaunched, so the controller must report Expired and the screen must show the licence and its
 * end. Renew is tried twice, rewriting licenses.json under AppStart.data between clicks. An empty
 * object leaves the state Expired with an invalid-licence message, and a far-future end moves the
 * app to Operational with the board shown.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.AppStateController_;
import standin.ApiServer;

/** The subscription expired screen and its renew. */
@RunWith(RobolectricTestRunner.class)
public class SubExpiredFragmentTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void endedSubscriptionShowsTheExpiredScreenWhoseRenewAsksTheServer() throws Exception {
        server = AppStart.registered(Boards.RECORDED);
        // The first run reaches Operational, so the later Expired state comes from the ended
        // licence and not from a fresh registration.
        AppStart.operational();
        // The licence has ended since; the app starts again.
        AppStart.registered(server, AppStart.TOKEN, AppStart.LICENCE, "2020-01-31T23:59:59");
        MainActivity_ activity = AppStart.launch().get();
        AppStart.answerSpeechEngine();
        View window = activity.getWindow().getDecorView();
        assertEquals(AppStateController.State.Expired, AppStateController_.getInstance_(activity).getState());
        AppStart.find(window, "Licencja: " + AppStart.LICENCE);
        AppStart.find(window, "Data wygaśnięcia: 2020-01-31T23:59:59");

        // An empty JSON object lists no licence at all, so this renew attempt is expected to be
        // refused.
        FileUtils.write(AppStart.data.resolve("licenses.json").toFile(), "{}", "UTF-8");
        activity.findViewById(R.id.renew).performClick();
        // The refusal shows up only as text in the window, so the test waits for it and then
        // checks that the state did not change.
        AppStart.await(() -> AppStart.texts(window).contains("Nieprawidłowa licencja."));
        assertEquals(AppStateController.State.Expired, AppStateController_.getInstance_(activity).getState());

        // The object maps the licence key to its new end, which lies well in the future.
        FileUtils.write(AppStart.data.resolve("licenses.json").toFile(), "{\"" + AppStart.LICENCE + "\":\"2099-01-31T23:59:59\"}", "UTF-8");
        activity.findViewById(R.id.renew).performClick();
        AppStart.await(() -> AppStateController_.getInstance_(activity).getState() == AppStateController.State.Operational);
        // Operational alone is not enough: the content frame must also switch to BoardFragment,
        // which can happen later, hence a second wait.
        AppStart.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof BoardFragment);
    }
}
