/*
 * Tests the image sources of a new symbol. start opens the editor, taps "Dodaj" and chooses "new
 * symbol", so every test begins with an ImagePicker on screen. A test picks a source and answers
 * the intent the picker started as the other app would. It then selects the image and saves it
 * through SymbolEditorDialog, and the new symbol lands at index 3, after kot, pies and Jedzenie.
 * write plays the camera or crop app by copying the PNG to the cache file named in EXTRA_OUTPUT.
 * The last test checks that a file just over one MiB is refused.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.model.Board;
import standin.ApiServer;

/**
 * The image picker of a new symbol (the editor's "Dodaj", then "Symbol"), from a file, the
 * camera, the internet search of the stand-in and a packet; crop; the 1 MiB limit. The gallery,
 * camera and crop apps are other apps: the test answers their intents as they would.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerSourcesTest {

    /**
     * The one image that every source in these tests hands back.
     */
    private static final File PNG = new File("stubs/server/data/search/dom.png");

    private ApiServer server;
    private MainActivity_ activity;

    @Before
    public void start() throws Exception {
        server = AppStart.registered(Boards.PETS_AND_FOOD, Boards.YES_NO);
        activity = AppStart.operational().get();
        // Both permissions are granted before the picker opens so that the gallery and camera
        // intents can be started.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA);
        Editor.open(activity);
        Editor.tap(activity, "Dodaj");
        Editor.shown(activity, NewSymbolConfigurator.class).getView().findViewById(R.id.new_symbol).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        server.stop();
    }

    private ImagePicker picker() {
        return Editor.shown(activity, ImagePicker.class);
    }

    private void click(int id) {
        picker().getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Writes the image into the cache file the camera or crop app was given a content URI of. */
    private void write(Intent started) throws Exception {
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The external cache dir is preferred and the internal cache is the fallback, with an
        // "images" folder under either. The last segment of the content URI becomes the file name,
        // so the copy appears where the app looks for it.
        File images = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "images");
        FileUtils.copyFile(PNG, new File(images, output.getLastPathSegment()));
    }

    /** Picks the image, names the new symbol in the symbol editor and saves it. */
    private Board save(String title) {
        click(R.id.select);
        SymbolEditorDialog editor = Editor.shown(activity, SymbolEditorDialog.class);
        // A null title keeps the one the source filled in, as the internet search does with "kot".
        if (title != null)
            editor.title.setText(title);
        editor.getView().findViewById(R.id.select).performClick();
        ShadowLooper.idleMainLooper();
        // The board held three symbols, so the new one is appended at index 3.
        return Editor.board(activity).getSymbol(3);
    }

    @Test
    public void fromAFileIntoTheProfile() {
        click(R.id.from_file);
        Intent started = Shadows.shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        Editor.answer(activity, new Intent().setData(Uri.fromFile(PNG)));
        Board dom = save("dom");
        assertEquals("dom", dom.getTitle());
        assertTrue(ProfileManager_.getInstance_(activity).getImageFile(dom.getImage()).isFile());
    }

    @Test
    public void fromTheCameraCropped() throws Exception {
        click(R.id.from_camera);
        write(Shadows.shadowOf(activity).peekNextStartedActivityForResult().intent);
        // The result carries no data: the camera's output is the file written by write, not
        // anything in the returned intent.
        Editor.answer(activity, null);
        String photo = picker().file;
        click(R.id.crop);
        Intent crop = Shadows.shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        write(crop);
        Editor.answer(activity, null);
        // Cropping produces a new file, so the picker's file no longer names the camera photo.
        assertTrue(!photo.equals(picker().file));
        Board symbol = save("zdjęcie");
        assertTrue(ProfileManager_.getInstance_(activity).getImageFile(symbol.getImage()).isFile());
    }

    @Test
    public void fromTheInternetSearch() {
        click(R.id.from_internet);
        ImageSearchFragment search = Editor.shown(activity, ImageSearchFragment.class);
        search.query.setText("kot");
        search.query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search runs in the background, so the test waits for the two results.
        AppStart.await(() -> search.getCount() == 2);
        search.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a result closes the search fragment only once the image is fetched, hence the
        // second wait.
        AppStart.await(() -> Editor.shown(activity, ImageSearchFragment.class) == null);
        Board kot = save(null);
        assertEquals("kot", kot.getTitle());
        assertTrue(ProfileManager_.getInstance_(activity).getImageFile(kot.getImage()).isFile());
    }

    @Test
    public void fromAPacket() {
        click(R.id.from_packet);
        SymbolSearchFragment search = Editor.shown(activity, SymbolSearchFragment.class);
        search.query.setText("chleb");
        search.query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A packet search skips ImagePicker's select: tapping the found symbol goes straight to
        // SymbolEditorDialog.
        AppStart.await(() -> search.countItems() == 1);
        Editor.tap(activity, "chleb");
        SymbolEditorDialog editor = Editor.shown(activity, SymbolEditorDialog.class);
        editor.getView().findViewById(R.id.select).performClick();
        ShadowLooper.idleMainLooper();
        Board chleb = Editor.board(activity).getSymbol(3);
        assertEquals("chleb", chleb.getTitle());
        assertEquals("mpkg://b5ce4e5f3e249453289c6107c88077403af3659b", chleb.getImage());
    }

    @Test
    public void refusesAFileOverOneMebibyte() throws Exception {
        File big = new File(activity.getCacheDir(), "big.png");
        FileUtils.writeByteArrayToFile(big, FileUtils.readFileToByteArray(PNG));
        // The PNG bytes are copied and then zeros are appended up to 1024 * 1024 + 1 bytes in all,
        // so the file is exactly one byte over one MiB whatever the PNG's own size.
        FileUtils.writeByteArrayToFile(big, new byte[1024 * 1024 + 1 - (int) big.length()], true);
        click(R.id.from_file);
        Editor.answer(activity, new Intent().setData(Uri.fromFile(big)));
        click(R.id.select);
        // A refused file shows the size toast, opens no symbol editor and leaves the board as it
        // was.
        assertEquals(activity.getString(R.string.max_file_size_exceeded), ShadowToast.getTextOfLatestToast());
        assertNull(Editor.shown(activity, SymbolEditorDialog.class));
        assertEquals(Arrays.asList("kot", "pies", "Jedzenie"), Editor.titles(activity));
    }
}
