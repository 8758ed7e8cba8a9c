/*
 * Walks the advanced settings pages. It first sets the verb grammar level to 4 on the Grammar
 * page. It then taps the version view ten times, which turns advanced mode on. Next it opens the
 * grammar tester, the info page and the speech page in turn through page(), going back between
 * them. Each page is checked by its output: the forms of a verb, the licence end date and board
 * size, and the chosen voice and the spoken text with its pitch.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import standin.ApiServer;

/**
 * Advanced pages after ten taps on the version: grammar tester (for verbs, whose forms the
 * Grammar page turns on), info, speech voices and their tester.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {

    private ApiServer server;
    private MainActivity_ activity;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void tenTapsOnTheVersionOpenTheGrammarTesterInfoAndVoices() throws Exception {
        server = AppStart.registered(Boards.RECORDED);
        activity = AppStart.operational().get();
        AppStart.drawer(activity, "Ustawienia");
        page("Gramatyka");
        // The verb level is set before advanced mode, so the tester below has verb forms to show
        // for "robić".
        AppStart.tap(AppStart.row(activity.getWindow().getDecorView(), "Czasownik"), "Poziom 4");
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Ten clicks in a row turn the mode on, and the toast confirms it.
        for (int i = 0; i < 10; i++)
            activity.findViewById(R.id.version).performClick();
        assertEquals("Włączono tryb zaawansowany", ShadowToast.getTextOfLatestToast());

        page("GM: Gramatyka");
        ((EditText) activity.findViewById(R.id.grammarWord)).setText("robić");
        activity.findViewById(R.id.analyzeWord).performClick();
        TextView output = activity.findViewById(R.id.output);
        // The analysis fills the output later, so the test waits until the first-person form
        // appears.
        AppStart.await(() -> output.getText().toString().contains("JA:\t\trobię"));
        activity.getOnBackPressedDispatcher().onBackPressed();

        page("GM: Informacje");
        String info = ((TextView) activity.findViewById(R.id.output)).getText().toString();
        assertTrue(info, info.contains("Koniec subskrypcji: " + AppStart.LICENCE_DATE));
        assertTrue(info, info.contains("Rozmiar tablic: 0 kB"));
        activity.getOnBackPressedDispatcher().onBackPressed();

        page("GM: Wymowa");
        ListView voices = activity.findViewById(R.id.listViewVoices);
        // The speech page lists two voices; clicking the second makes it the loaded voice shown in
        // tvVoiceLoaded.
        assertEquals(2, voices.getAdapter().getCount());
        voices.performItemClick(null, 1, 1);
        assertEquals(voices.getAdapter().getItem(1), ((TextView) activity.findViewById(R.id.tvVoiceLoaded)).getText().toString());

        ((EditText) activity.findViewById(R.id.tvToSay)).setText("dzień dobry");
        ((SeekBar) activity.findViewById(R.id.sbPitch)).setProgress(30);
        activity.findViewById(R.id.speechButton).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("dzień dobry", shadowOf(tts).getLastSpokenText());
        // The pitch from the seek bar reaches the engine's parameters, which are read by
        // reflection from mParams; a progress of 30 is expected to give 150.
        assertEquals(150, ReflectionHelpers.<Bundle>getField(tts, "mParams").getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    /**
     * Taps the row titled name in the activity's window, which opens that settings page.
     */
    private void page(String name) {
        View window = activity.getWindow().getDecorView();
        AppStart.tap(AppStart.row(window, name), name);
    }
}
