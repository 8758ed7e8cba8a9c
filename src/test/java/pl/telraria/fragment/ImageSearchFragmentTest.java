/*
 * One test showing that typing a phrase in the image search starts a search through
 * SearchImagesManager without a search action. The two results, "kot" and "kot czarny", come from
 * the server.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import pl.telraria.AppStart;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.SearchImagesManager_;
import standin.ApiServer;

/** Internet image search: typing a phrase searches once the typing pauses. */
@RunWith(RobolectricTestRunner.class)
public class ImageSearchFragmentTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void typingSearchesAfterAPause() throws Exception {
        server = AppStart.server();
        MainActivity_ activity = AppStart.launch().get();
        // Opens the image search over the fragment that currently fills the content area.
        activity.showImageSearch(activity.getSupportFragmentManager().findFragmentById(R.id.content), 1);
        ShadowLooper.idleMainLooper();

        ((EditText) activity.findViewById(R.id.query)).setText("kot");
        // Advances the main looper's clock by 500 ms so that a search waiting for the typing to
        // pause can fire.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        SearchImagesManager_ images = SearchImagesManager_.getInstance_(activity);
        // Results arrive in the background, so the count is polled.
        AppStart.await(() -> images.countImages() > 0);

        assertEquals(Arrays.asList("kot", "kot czarny"), Arrays.asList(images.get(0).getTitle(), images.get(1).getTitle()));
    }
}
