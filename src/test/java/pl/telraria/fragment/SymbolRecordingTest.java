package pl.telraria.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.telraria.AppStartG;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.model.Board;
import standin.ApiServer;

/**
 * Job 15: a voice clip recorded for a symbol in the symbol editor (the Compose recording screen)
 * and shown on the symbol. Under Robolectric MediaRecorder writes no file, so the test puts the
 * microphone's clip where the recorder was told to write it.
 */
@RunWith(RobolectricTestRunner.class)
public class SymbolRecordingTest {

    private ApiServer server;
    private MainActivity_ activity;

    @Before
    public void start() throws Exception {
        server = AppStartG.server();
        activity = AppStartG.operational().get();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The clickable nodes of the Compose screen, in screen order: play, then record. */
    private static List<SemanticsNode> clickables(View view, List<SemanticsNode> found) {
        if (view instanceof ViewRootForTest)
            collect(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), found);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            clickables(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    private static void collect(SemanticsNode node, List<SemanticsNode> found) {
        if (node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()))
            found.add(node);
        for (SemanticsNode child : node.getChildren())
            collect(child, found);
    }

    private static void click(SemanticsNode node) {
        node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        Editor.step(100);
    }

    @Test
    public void recordsAClipAndShowsItOnTheSymbol() throws Exception {
        Editor.open(activity);
        Editor.menu(activity, "kot", "edit");
        SymbolEditorDialog editor = Editor.shown(activity, SymbolEditorDialog.class);
        editor.playRecordedAudio.performClick();
        AudioRecordFragment recorder = Editor.shown(activity, AudioRecordFragment.class);
        assertNotNull(recorder);
        assertEquals(View.GONE, recorder.permissionWall.getVisibility());

        List<SemanticsNode> buttons = clickables(recorder.composeView, new ArrayList<>());
        SemanticsNode record = buttons.get(buttons.size() - 1);
        click(record);
        byte[] clip = {1, 2, 3, 4, 5, 6, 7, 8};
        FileUtils.writeByteArrayToFile(new File(activity.getCacheDir(), "audioRecord.3gp"), clip);
        click(record);
        recorder.getView().findViewById(R.id.select).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.playRecordedAudio.isChecked());
        editor.getView().findViewById(R.id.select).performClick();
        ShadowLooper.idleMainLooper();

        Board kot = Editor.board(activity).getSymbol(0);
        assertArrayEquals(clip, Base64.decodeBase64(kot.getAudioB64()));
        assertEquals(View.VISIBLE, Editor.symbol(activity, "kot").findViewById(R.id.rec_ind).getVisibility());
    }
}
