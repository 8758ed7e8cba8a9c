/*
 * Runs the board export from the Board settings page. The path goes through Settings, the Board
 * page, Export and OK, and the progress bar must be visible at once. A toast must then name the
 * written file in the public Downloads folder. That path is cut out of the toast, and the PDF is
 * opened to expect two pages for the boards of Boards.RECORDED, with the progress bar gone by
 * then.
 */
package pl.telraria.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.lowagie.text.pdf.PdfReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.ShadowPdfDocument;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import standin.ApiServer;

/**
 * Export of all boards to a PDF, from the Board settings page; Robolectric's missing PDF
 * writer is stood in for by ShadowPdfDocument.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class ExportManagerTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void everyBoardAndFolderBecomesAPageOfThePdf() throws Exception {
        server = AppStart.registered(Boards.RECORDED);
        MainActivity_ activity = AppStart.operational().get();
        View window = activity.getWindow().getDecorView();
        AppStart.drawer(activity, "Ustawienia");
        AppStart.tap(window, "Tablica");
        AppStart.tap(AppStart.row(window, "Eksport tablic do PDF"), "Eksportuj");
        AppStart.tap(AppStart.dialog(), "OK");
        // Checked right after OK, while the export is still running.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressExportPDF).getVisibility());

        // The toast marks the end of the export, and every check below depends on it.
        AppStart.await(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertTrue(toast, toast.contains(downloads.getPath()));
        // The substring runs from where the Downloads path starts to the end of the toast, so the
        // path must be the last thing in the message.
        File pdf = new File(toast.substring(toast.indexOf(downloads.getPath())));
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(2, reader.getNumberOfPages());
        reader.close();
        // Checked after the toast, so the bar must already be hidden when completion is announced.
        assertEquals(View.GONE, activity.findViewById(R.id.progressExportPDF).getVisibility());
    }
}
