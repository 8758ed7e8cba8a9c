/*
 * One Robolectric test that shows an ImagePicker directly on a launched activity and picks a
 * gallery image. It checks that the picked file comes back as a separate local copy, with the
 * loading indicator hidden, the image shown and select enabled.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import pl.telraria.AppStart;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /**
     * "From file" opens the gallery; the picked image comes back through the image selector as a
     * local copy, which the picker shows and offers to select.
     */
    @Test
    public void aPickedImageComesBackAsALocalFile() throws Exception {
        // The server is stopped in finally, so it goes down even when an assertion fails.
        ApiServer server = AppStart.server();
        try {
            MainActivity_ activity = AppStart.launch().get();
            shadowOf(AppStart.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
            // The picker is built with the tag "image" and shown on its own, without the editor.
            ImagePicker picker = ImagePicker_.builder().tag("image").build();
            picker.show(activity.getSupportFragmentManager(), "image");
            ShadowLooper.idleMainLooper();

            picker.getView().findViewById(R.id.from_file).performClick();
            // getNextStartedActivityForResult takes the gallery intent off the queue; the same
            // intent is answered below.
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // The loading indicator stays visible while the picker waits for the gallery.
            assertEquals(View.VISIBLE, picker.loading.getVisibility());

            File gallery = new File(activity.getFilesDir(), "kot.png");
            try (FileOutputStream out = new FileOutputStream(gallery)) {
                // An 8 by 8 bitmap compressed as PNG stands as the gallery's image file.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
            ShadowLooper.idleMainLooper();

            // The picker's file has a different path but the same bytes, so the picker copied the
            // image rather than keeping the gallery's path.
            assertNotEquals(gallery.getPath(), picker.file);
            assertArrayEquals(FileUtils.readFileToByteArray(gallery), FileUtils.readFileToByteArray(new File(picker.file)));
            assertEquals(View.GONE, picker.loading.getVisibility());
            assertEquals(View.VISIBLE, picker.image.getVisibility());
            assertTrue(picker.select.isEnabled());
        } finally {
            server.stop();
        }
    }
}
