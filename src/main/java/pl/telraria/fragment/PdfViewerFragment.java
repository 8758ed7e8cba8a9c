package pl.telraria.fragment;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * Shows a PDF from the assets, chosen by name.
 */
public class PdfViewerFragment extends BaseFragment {

    protected String ASSET_NAME;

    protected PDFView pdfv;

    /**
     * Called once the view is bound. MainActivity passes the name as "NAME"; the injected
     * ASSET_NAME is used when that argument is absent.
     */
    protected void setup() {
        pdfv.fromAsset(requireArguments().getString("NAME", ASSET_NAME)).load();
    }
}
