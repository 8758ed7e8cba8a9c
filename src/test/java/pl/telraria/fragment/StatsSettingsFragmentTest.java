/*
 * Checks the statistics screen in one pass, where each stage depends on what the previous one left
 * behind. Settings first turn on the sentence bar and saving to history, then "kot" is tapped and
 * spoken once. Statistics must then show one row for today. Export must put a PDF whose first page
 * contains the word directly in the public Downloads folder, and clearing after confirmation must
 * empty the list and show the no-data view.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.DialogItemsManager_;
import pl.telraria.manager.HistoryManager_;
import standin.ApiServer;

/** Usage statistics: spoken sentences by day, export to PDF, clearing the history. */
@RunWith(RobolectricTestRunner.class)
public class StatsSettingsFragmentTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void spokenSentenceIsListedByDayExportedToPdfAndCleared() throws Exception {
        // The server is created inside the test, so stop() relies on this line having run.
        server = AppStart.registered(Boards.RECORDED);
        MainActivity_ activity = AppStart.operational().get();
        View window = activity.getWindow().getDecorView();
        AppStart.drawer(activity, "Ustawienia");
        // Both switches are turned on before anything is spoken, so that the sentence is written
        // to the history the statistics read.
        AppStart.tap(AppStart.row(window, "Pasek wypowiedzi"), "Pasek wypowiedzi");
        AppStart.tap(AppStart.row(window, "Zapisuj wypowiedzi w historii"), "Zapisuj wypowiedzi w historii");
        AppStart.drawer(activity, "Tablica");
        AppStart.tap(window, "kot");
        // The tap only adds the word to the dialog text; waiting for it keeps the speaking click
        // below from running on an empty sentence.
        AppStart.await(() -> DialogItemsManager_.getInstance_(activity).getDialogText().contains("kot"));
        activity.findViewById(R.id.container).performClick();
        // The click on the container is what leads to the history entry; the test waits until
        // getStats(1) reports exactly one item before opening Statistics.
        AppStart.await(() -> HistoryManager_.getInstance_(activity).getStats(1).getCount() == 1);

        AppStart.drawer(activity, "Ustawienia");
        AppStart.tap(AppStart.row(window, "Statystyki"), "Statystyki");
        activity.findViewById(R.id.scale_2).performClick();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The adapter builds the row view directly, so its text can be searched without a layout
        // pass.
        View row = list.getAdapter().getView(0, null, list);
        AppStart.find(row, "kot");
        // The expected day label is the current date as a two-digit month, a dot and a two-digit
        // day, taken while the test runs.
        String day = new java.text.SimpleDateFormat("MM.dd").format(new java.util.Date());
        AppStart.find(activity.findViewById(R.id.index), day);

        // Storage permissions are granted just before export, which writes into public external
        // storage.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.export_button).performClick();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Export finishes asynchronously; peek leaves the intent queued so the next line can take
        // it.
        AppStart.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The PDF path comes from the data URI of the wrapped intent, and its parent must be the
        // Downloads folder itself.
        File pdf = new File(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getPath());
        assertEquals(downloads, pdf.getParentFile());
        PdfReader reader = new PdfReader(pdf.getPath());
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("kot"));
        // Closing the reader releases the file after its text has been read.
        reader.close();

        activity.findViewById(R.id.clear_button).performClick();
        AppStart.tap(AppStart.dialog(), "Tak");
        // The same list reference is reused, so the adapter shown before clearing must itself now
        // report no rows.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());
    }
}
