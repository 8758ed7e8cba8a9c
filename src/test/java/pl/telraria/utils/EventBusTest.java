package pl.telraria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.telraria.AppStart;
import pl.telraria.app.R;
import pl.telraria.fragment.compose.AudioRecordViewModel;
import pl.telraria.manager.AudioRecorder;
import pl.telraria.manager.AudioRecorder_;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * The recorder posts on the app's bus; the recorder screen's view model listens on greenrobot's
     * default bus: without the microphone permission it shows the recorder's error.
     */
    @Test
    public void theAppBusReachesDefaultBusSubscribers() {
        AudioRecorder recorder = AudioRecorder_.getInstance_(AppStart.app());
        AudioRecordViewModel model = new AudioRecordViewModel(recorder);

        model.onRecBtnClicked(true);

        assertTrue(model.isError());
        assertEquals(AppStart.app().getString(R.string.rec_info_permissions), model.getErrorText());
    }
}
