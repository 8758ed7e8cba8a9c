/*
 * One test that follows an image search from an ImagePicker shown on a registered activity. The
 * test registers itself on EventBus, runs a query and taps the first result. It waits until the
 * picker enables select, then selects. The OnImageSelected event caught by onEvent must carry the
 * picker's tag, the result's title and an image name that resolves to a file in the profile.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import pl.telraria.AppStart;
import pl.telraria.activity.DialogHandlingActivity;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.ProfileManager_;
import standin.ApiServer;

/**
 * One image search through the stand-in, from the image picker as the editor opens it: the query's
 * images fill the grid, and the one tapped is downloaded, saved and handed back to the picker,
 * which passes it on to the activity with its title.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSearchPickTest {

    /**
     * The same tag is used to show the picker and to find it again, and it must come back in the
     * event.
     */
    private static final String TAG = "image_picker";

    /**
     * Filled in by onEvent when the picker's selection reaches EventBus.
     */
    private DialogHandlingActivity.OnImageSelected selected;

    @Subscribe
    public void onEvent(DialogHandlingActivity.OnImageSelected event) {
        selected = event;
    }

    @Test
    public void aFoundImageReachesThePicker() throws Exception {
        ApiServer server = AppStart.server();
        try {
            MainActivity_ activity = AppStart.launchRegistered(server);
            // The test registers after launch and before the picker is shown, so that it catches
            // the selection event.
            EventBus.getDefault().register(this);
            FragmentManager fragments = activity.getSupportFragmentManager();
            ImagePicker_.builder().tag(TAG).build().show(fragments, TAG);
            ShadowLooper.idleMainLooper();
            ImagePicker picker = (ImagePicker) fragments.findFragmentByTag(TAG);
            picker.getView().findViewById(R.id.from_internet).performClick();
            ShadowLooper.idleMainLooper();

            // The search fragment is found by its type among the manager's fragments, since this
            // test has no tag for it.
            ImageSearchFragment search = null;
            for (Fragment fragment : fragments.getFragments())
                if (fragment instanceof ImageSearchFragment)
                    search = (ImageSearchFragment) fragment;
            EditText query = search.getView().findViewById(R.id.query);
            query.setText("kot");
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            RecyclerView grid = search.getView().findViewById(R.id.recycler_view);
            // The results load in the background, so the test waits until the grid holds two
            // items.
            AppStart.await(() -> grid.getAdapter().getItemCount() == 2);
            String title = search.getImageTitle(0);
            assertTrue(title, title.startsWith("kot"));

            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Select is enabled only once the tapped image is downloaded and saved, so the test
            // waits for that.
            AppStart.await(() -> picker.getView().findViewById(R.id.select).isEnabled());
            picker.getView().findViewById(R.id.select).performClick();
            ShadowLooper.idleMainLooper();

            assertEquals(TAG, selected.getTag());
            assertEquals(title, selected.getTitle());
            assertTrue(selected.getImage(), ProfileManager_.getInstance_(activity).getImageFile(selected.getImage()).isFile());
        } finally {
            server.stop();
        }
    }
}
