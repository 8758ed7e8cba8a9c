package pl.telraria.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import pl.telraria.AppStart;
import pl.telraria.activity.StatsActivity;
import pl.telraria.app.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    /**
     * The statistics screen's export writes the day's sentences as a PDF table (date, sentence)
     * and hands the file on to be opened; a PDF reader finds the table's text in it.
     */
    @Test
    public void statisticsExportWritesAPdfTableOfTheSentences() throws Exception {
        AppStart.providers();
        HistoryManager history = HistoryManager_.getInstance_(AppStart.app());
        history.add("Chcę pić");
        history.add("Idę na spacer");
        // Shows one day, as when it is started without a day count.
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();

        activity.findViewById(R.id.exportButton).performClick();
        Intent[] chooser = {null};
        // The PDF is written on a background thread.
        AppStart.await(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("no PDF to open", chooser[0]);
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        File pdf = new File(view.getData().getPath());

        PdfReader reader = new PdfReader(pdf.getPath());
        // The cells wrap: one space for each run of white space.
        String text = new PdfTextExtractor(reader).getTextFromPage(1).replaceAll("\\s+", " ");
        reader.close();
        HistoryManager.Stats stats = history.getStats(1);
        stats.getRow(0);
        // Newest first, each sentence after its date.
        assertTrue(text, text.contains(stats.dateString + " Idę na spacer"));
        assertTrue(text, text.indexOf("Idę na spacer") < text.indexOf("Chcę pić"));
    }

    /** A sentence longer than a record, in two-byte letters, is cut to fit it: the next one reads whole. */
    @Test
    public void aLongSentenceIsCutToItsRecord() throws Exception {
        AppStart.providers();
        HistoryManager history = HistoryManager_.getInstance_(AppStart.app());
        history.add("ż".repeat(1000));
        history.add("Idę na spacer");

        HistoryManager.Stats stats = history.getStats(1);
        assertEquals(2, stats.getCount());
        // Newest first.
        stats.getRow(0);
        assertEquals("Idę na spacer", stats.value);
    }
}
