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

import pl.telraria.AppStartH;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.AppStateController_;

/** The subscription expired screen and its renew (job 19). */
@RunWith(RobolectricTestRunner.class)
public class SubExpiredFragmentTest {

    @After
    public void stop() {
        AppStartH.standin.stop();
    }

    @Test
    public void endedSubscriptionShowsTheExpiredScreenWhoseRenewAsksTheServer() throws Exception {
        MainActivity_ activity = AppStartH.operational("2020-01-31T23:59:59").get();
        View window = activity.getWindow().getDecorView();
        assertEquals(AppStateController.State.Expired, AppStateController_.getInstance_(activity).getState());
        AppStartH.find(window, "Licencja: " + AppStartH.LICENCE);
        AppStartH.find(window, "Data wygaśnięcia: 2020-01-31T23:59:59");

        FileUtils.write(new File(AppStartH.data, "licenses.json"), "{}", "UTF-8");
        activity.findViewById(R.id.renew).performClick();
        AppStartH.until(() -> AppStartH.texts(window).contains("Nieprawidłowa licencja."));
        assertEquals(AppStateController.State.Expired, AppStateController_.getInstance_(activity).getState());

        FileUtils.write(new File(AppStartH.data, "licenses.json"), "{\"" + AppStartH.LICENCE + "\":\"2099-01-31T23:59:59\"}", "UTF-8");
        activity.findViewById(R.id.renew).performClick();
        AppStartH.until(() -> AppStateController_.getInstance_(activity).getState() == AppStateController.State.Operational);
        AppStartH.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof BoardFragment);
    }
}
