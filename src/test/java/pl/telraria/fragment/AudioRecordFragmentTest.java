/*
 * Drives the audio recorder from the symbol editor through a full round: no permission, then
 * recording, playback and selection. openEditor shows a SymbolEditorDialog, and openRecorder ticks
 * its recorded-audio box to open AudioRecordFragment. node and click find and press Compose
 * elements by text or content description through the semantics tree. Every AudioRecorder event
 * posted on the default EventBus is collected in events, and last() gives the newest, so each step
 * is checked by the event it caused. With the Choreographer paused, time moves only through idle,
 * which click and the helpers call after acting.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import pl.telraria.AppStart;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.AudioRecorder;
import standin.ApiServer;

/**
 * The symbol editor's record box opens AudioRecordFragment, whose Compose screen records
 * through AudioRecorder (MediaRecorder and MediaPlayer under Robolectric's shadows), plays the clip
 * back, and "select" hands it to the editor as the symbol's audioB64. One test only: a second
 * Compose test in the same sandbox did not recompose (Compose's UI dispatcher is made once, on the
 * Choreographer of the first test).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordFragmentTest {

    private ApiServer server;
    private ActivityController<MainActivity_> controller;
    /**
     * Filled by onEvent in posting order; last() reads its end.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The screen's animations ask for frame after frame; frames come only as the test's clock moves.
        ShadowChoreographer.setPaused(true);
        // Frames are scheduled 16 ms apart on the paused clock, so each idle below advances the
        // Compose screen by as many frames as fit in its duration.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        server = AppStart.server();
        controller = AppStart.launch();
        // Registration lets onEvent receive every posted event; tearDown removes it before the
        // activity is taken down.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering first keeps events posted while the screens close out of the list.
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
        server.stop();
    }

    @Subscribe
    public void onEvent(Object event) {
        // A subscriber taking Object receives every posted event, so only classes nested in
        // AudioRecorder are kept.
        if (event.getClass().getEnclosingClass() == AudioRecorder.class)
            events.add(event);
    }

    @Test
    public void recordStopPlayAndSelectStoresTheClipInTheSymbol() throws Exception {
        SymbolEditorDialog editor = openEditor();
        AudioRecordFragment recorder = openRecorder(editor);

        // Without RECORD_AUDIO the wall covers the screen and a start only shows the error.
        assertEquals(View.VISIBLE, recorder.permissionWall.getVisibility());
        // Without the permission, a start records nothing and posts an AudioRecorderError whose
        // text also appears on the screen.
        click(node(recorder, "Start Recording"));
        String error = AppStart.app().getString(R.string.rec_info_permissions);
        assertEquals(error, ((AudioRecorder.AudioRecorderError) last()).text);
        assertNotNull(node(recorder, error));
        assertFalse(recorder.audioRecorder.isWorking());
        assertNull(recorder.audioRecorder.getAudioAsBytes());

        // Granting RECORD_AUDIO on the application lets the next start actually begin recording.
        shadowOf(AppStart.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(node(recorder, "Start Recording"));
        assertTrue(last() instanceof AudioRecorder.AudioRecordingStarted);
        assertTrue(recorder.audioRecorder.isWorking());
        click(node(recorder, "Stop Recording"));
        assertFalse(((AudioRecorder.AudioRecordingStopped) last()).error);
        assertNotNull(node(recorder, "Start Recording"));

        // MediaRecorder's shadow writes nothing, so the clip's bytes are put into its file here.
        File clip = new File(AppStart.app().getCacheDir(), "audioRecord.3gp");
        byte[] bytes = {1, 2, 3, 4, 5};
        FileUtils.writeByteArrayToFile(clip, bytes);
        // The shadow MediaPlayer plays only sources it has info for. A 200 ms duration with no
        // preparation delay means playback ends within the 400 ms idle below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        click(node(recorder, "Audio"));
        assertTrue(last() instanceof AudioRecorder.AudioPlayBackStarted);
        idle(Duration.ofMillis(400));
        assertTrue(last() instanceof AudioRecorder.AudioPlayBackStopped);

        // select is a plain view, so a normal click hands the clip to the editor; the 500 ms idle
        // lets the recorder fragment be removed.
        recorder.select.performClick();
        idle(Duration.ofMillis(500));
        assertNull(activity().getSupportFragmentManager().findFragmentByTag(SymbolEditorDialog.AUDIO_RECORDER_TAG));
        assertArrayEquals(bytes, Base64.decodeBase64(editor.params.getAudioB64()));
        assertTrue(editor.playRecordedAudio.isChecked());
        // The closed screen's model no longer takes the recorder's events.
        assertFalse(EventBus.getDefault().isRegistered(recorder.model));
    }

    private MainActivity_ activity() {
        return controller.get();
    }

    /** The symbol editor as EditorBoardFragment opens it for a new symbol. */
    private SymbolEditorDialog openEditor() {
        // Class.toString prefixes "class " to the name. The same string is used both to show the
        // dialog and to find it again.
        String tag = EditorBoardFragment.class + "_symbol_editor_tag";
        SymbolEditorDialog_.builder()
                .tag(tag)
                .params(SymbolEditorDialog.Params.builder().title("kot").build())
                .build()
                .show(activity().getSupportFragmentManager(), tag);
        idle(Duration.ofMillis(500));
        return (SymbolEditorDialog) activity().getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Ticking the editor's "recorded audio" box opens the recorder. */
    private AudioRecordFragment openRecorder(SymbolEditorDialog editor) {
        // Ticking the box opens the recorder but leaves the box unticked; it is ticked only once a
        // clip is selected, as checked at the end of the test.
        editor.playRecordedAudio.performClick();
        idle(Duration.ofMillis(500));
        assertFalse(editor.playRecordedAudio.isChecked());
        AudioRecordFragment recorder = (AudioRecordFragment) activity().getSupportFragmentManager()
                .findFragmentByTag(SymbolEditorDialog.AUDIO_RECORDER_TAG);
        assertTrue(recorder.composeView.isShown());
        return recorder;
    }

    private Object last() {
        // Null when nothing has been posted yet, so an instanceof check on it is false.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    private static void idle(Duration duration) {
        // Runs the main looper's tasks due within the duration, moving the paused clock and so the
        // frames forward.
        ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The node of the Compose screen whose content description or text is label. */
    private static SemanticsNode node(AudioRecordFragment recorder, String label) {
        // The ComposeView's first child is the Compose root, which exposes the semantics tree
        // through ViewRootForTest.
        View root = ((ViewGroup) recorder.composeView).getChildAt(0);
        SemanticsNode node = find(((ViewRootForTest) root).getSemanticsOwner().getRootSemanticsNode(), label);
        assertNotNull("no '" + label + "' on the screen", node);
        return node;
    }

    /**
     * Depth-first search in which a node matches if any content description contains label or any
     * of its text entries equals label exactly. The node itself is checked before its children, so
     * the first match in tree order is returned, or null if there is none.
     */
    private static SemanticsNode find(SemanticsNode node, String label) {
        List<String> descriptions = SemanticsConfigurationKt.getOrNull(node.getConfig(),
                SemanticsProperties.INSTANCE.getContentDescription());
        if (descriptions != null && descriptions.contains(label))
            return node;
        List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(),
                SemanticsProperties.INSTANCE.getText());
        if (texts != null)
            for (AnnotatedString text : texts)
                if (text.getText().equals(label))
                    return node;
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, label);
            if (found != null)
                return found;
        }
        return null;
    }

    private static void click(SemanticsNode node) {
        // Invokes the node's onClick semantics action directly, as an accessibility click would,
        // then idles 100 ms so the screen recomposes and posted events arrive.
        AccessibilityAction<Function0<Boolean>> click = SemanticsConfigurationKt.getOrNull(node.getConfig(),
                SemanticsActions.INSTANCE.getOnClick());
        assertNotNull(click);
        click.getAction().invoke();
        idle(Duration.ofMillis(100));
    }
}
