/*
 * Shows a PDF asset in a PDFView. onCreate reads the ASSET_NAME argument and injects the tablet
 * flag and event bus. onCreateView supplies the pdf_viewer layout unless the superclass returns a
 * view. onViewCreated fires the fragment's own notifier, which binds pdfv and calls setup. The
 * asset name travels through a Bundle written by FragmentBuilder_.ASSET_NAME and read back by
 * injectFragmentArguments_ under the same key.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.utils.EventBus_;

public final class PdfViewerFragment_
    extends PdfViewerFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder setter and injectFragmentArguments_; both must use it for
     * the asset name to arrive.
     */
    public final static String ASSETNAME_ARG = "ASSET_NAME";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's own while init_ registers this
        // fragment as listener, then restored. init_ runs before super.onCreate so arguments and
        // beans are set when the superclass starts.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.pdf_viewer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing pdfv along with the content view keeps the old PDFView from being held after
        // its hierarchy is torn down.
        pdfv = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PdfViewerFragment_ .FragmentBuilder_ builder() {
        return new PdfViewerFragment_ .FragmentBuilder_();
    }

    @Override
    public<T > T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setup runs only after pdfv is bound, so it can use both the view and the injected asset
        // name.
        this.pdfv = ((PDFView) hasViews.internalFindViewById(R.id.pdfv));
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        // With no arguments or no ASSET_NAME key the field keeps its earlier value; a null string
        // passed to the builder arrives as null.
        if (args!= null) {
            if (args.containsKey(ASSETNAME_ARG)) {
                ASSET_NAME = args.getString(ASSETNAME_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PdfViewerFragment_ .FragmentBuilder_, PdfViewerFragment>
    {


        @Override
        public PdfViewerFragment build() {
            PdfViewerFragment_ fragment_ = new PdfViewerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the name in the shared args Bundle and returns the builder for chaining, e.g.
         * builder().ASSET_NAME("a.pdf").build().
         */
        public PdfViewerFragment_ .FragmentBuilder_ ASSET_NAME(String ASSET_NAME) {
            args.putString(ASSETNAME_ARG, ASSET_NAME);
            return this;
        }

    }

}
