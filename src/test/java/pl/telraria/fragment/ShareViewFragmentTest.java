/*
 * Drives the share flow from the board to the system chooser, in Robolectric with native graphics.
 * Two symbols are tapped into the sentence bar, and the share view must list them in tap order.
 * Send must then start a chooser that wraps an ACTION_SEND of a PNG, whose file is found in the
 * external cache and decoded to prove it is a real image. Each test registers a device against a
 * local ApiServer serving two boards and stops that server afterwards.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.telraria.AppStart.touch;
import static pl.telraria.AppStart.texts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import standin.ApiServer;

/** The sentence shared as a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareViewFragmentTest {

    private ApiServer server;
    private MainActivity_ activity;

    @Before
    public void start() throws Exception {
        server = AppStart.registered(Boards.FOLDERS, Boards.YES_NO);
        activity = AppStart.operational().get();
    }

    @After
    public void stop() {
        // Stopping in @After runs even when an assertion fails, so no server outlives its test.
        server.stop();
    }

    @Test
    public void barIsSentAsAPngThroughTheChooser() throws Exception {
        // The tap order here sets the word order asserted on the share screen: "pies" from the
        // board, then "tak" from the fixed symbols on the right.
        touch(activity.findViewById(R.id.board), "pies");
        touch(activity.findViewById(R.id.fixed_symbols_right), "tak");

        touch(activity.findViewById(R.id.share_container));
        assertEquals(Arrays.asList("pies", "tak"), texts(activity.findViewById(R.id.flow)));
        touch(activity.findViewById(R.id.send));

        // getNextStartedActivity takes the recorded intent off the queue, so it can be read only
        // once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is located by the URI's last path segment anywhere under the external cache,
        // recursing into subfolders via TrueFileFilter; if nothing matches, iterator().next()
        // throws and the test fails.
        File file = FileUtils.listFiles(activity.getExternalCacheDir(), new NameFileFilter(png.getLastPathSegment()),
                TrueFileFilter.INSTANCE).iterator().next();
        byte[] bytes = FileUtils.readFileToByteArray(file);
        // NATIVE graphics mode lets BitmapFactory really decode the bytes; for non-image data
        // decodeByteArray returns null and the size check below fails.
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);
    }
}
