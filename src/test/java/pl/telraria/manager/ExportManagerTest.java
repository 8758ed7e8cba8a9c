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

import pl.telraria.AppStartH;
import pl.telraria.ShadowPdfDocument;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;

/**
 * Export of all boards to a PDF (job 21), from the Board settings page; Robolectric's missing PDF
 * writer is stood in for by ShadowPdfDocument.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class ExportManagerTest {

    @After
    public void stop() {
        AppStartH.standin.stop();
    }

    @Test
    public void everyBoardAndFolderBecomesAPageOfThePdf() throws Exception {
        MainActivity_ activity = AppStartH.operational().get();
        View window = activity.getWindow().getDecorView();
        AppStartH.menu(activity, "Ustawienia");
        AppStartH.tap(window, "Tablica");
        AppStartH.tap(AppStartH.row(window, "Eksport tablic do PDF"), "Eksportuj");
        AppStartH.tap(AppStartH.dialog(), "OK");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressExportPDF).getVisibility());

        AppStartH.until(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertTrue(toast, toast.contains(downloads.getPath()));
        File pdf = new File(toast.substring(toast.indexOf(downloads.getPath())));
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(2, reader.getNumberOfPages());
        reader.close();
        assertEquals(View.GONE, activity.findViewById(R.id.progressExportPDF).getVisibility());
    }
}
