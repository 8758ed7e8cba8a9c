package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import pl.telraria.AppStart;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import standin.ApiServer;

/**
 * The licence PDF viewer, from the register screen's link. PDFView renders with pdfium's
 * native library, which does not load on the JVM: the test goes as far as the viewer shown with the
 * asset's name.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerFragmentTest {

    @Test
    public void licenceLinkShowsTheViewerOverTheLicenceAsset() throws Exception {
        ApiServer server = AppStart.server();
        try {
            MainActivity_ activity = AppStart.launch().get();
            AppStart.tap(activity.getWindow().getDecorView(), "Pokaż licencję");
            Fragment viewer = activity.getSupportFragmentManager().findFragmentById(R.id.content);
            assertTrue(viewer instanceof PdfViewerFragment);
            String name = viewer.requireArguments().getString("NAME");
            assertEquals("licencja.pdf", name);
            assertTrue(viewer.getView().findViewById(R.id.pdfv) instanceof PDFView);
            try (InputStream pdf = activity.getAssets().open(name)) {
                assertEquals("%PDF", new String(pdf.readNBytes(4), "US-ASCII"));
            }
        } finally {
            server.stop();
        }
    }
}
