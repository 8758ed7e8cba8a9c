/*
 * Concrete picker that supplies what ImagePicker expects from outside: arguments, helper instances
 * and bound views. onCreate() runs init_(), which reads the imageType and tag arguments, fetches
 * the EventBus, ImageLoaderBridge, ToastUtils and ProfileManager instances and restores saved
 * fields; onCreateView() inflates the image_picker layout when the base returns no view.
 * onViewCreated() fires the view-changed notifier, whose onViewChanged() binds the views, attaches
 * click handlers and finally calls setup(). onDestroyView() clears the view references, and the
 * setResult() override drops results until a view exists again. FragmentBuilder_ packs imageType
 * and tag into the arguments.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ImageLoaderBridge_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.Toolbar;

public final class ImagePicker_
    extends ImagePicker
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys read back by injectFragmentArguments_().
     */
    public final static String IMAGE_TYPE_ARG = "imageType";

    public final static String TAG_ARG = "tag";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    /**
     * Starts true and is cleared only in onCreateView(), so results that arrive before a view
     * exists are ignored; volatile, so a write is visible to any thread that reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registerOnViewChangedListener call in
        // init_() attach to it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate() so the arguments and helper instances are in place first.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView() and after onDestroyView().
        return ((contentView_ == null) ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may already supply a view; the layout is inflated here only when it does
        // not.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.image_picker, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Nulling the view fields after the base teardown drops this fragment's references to the
        // old view tree, and viewDestroyed_ then stops setResult() from calling update() on them.
        super.onDestroyView();
        contentView_ = null;
        image = null;
        selectButtons = null;
        loading = null;
        toolbar = null;
        select = null;
        crop = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        imageLoaderBridge = ImageLoaderBridge_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        profileManager = ProfileManager_.getInstance_(getActivity());
        // Saved file, title and request codes are restored here, before any view exists, so the
        // first update() in setup() can already show a restored file.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged() through the notifier registered in init_().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ImagePicker_.FragmentBuilder_ builder() {
        return new ImagePicker_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends Object> T getBean(Class<T> clazz) {
        // Plain map keyed by class; returns null for a class that was never put.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T extends Object> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Binds each view by id; a source whose button is missing from the layout just gets no click
     * handler.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        image = ((ImageView) hasViews.internalFindViewById(carbon.R.id.image));
        selectButtons = hasViews.internalFindViewById(R.id.select_buttons);
        loading = hasViews.internalFindViewById(R.id.loading);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        select = ((TextView) hasViews.internalFindViewById(R.id.select));
        crop = ((TextView) hasViews.internalFindViewById(R.id.crop));
        View view_from_file = hasViews.internalFindViewById(R.id.from_file);
        View view_from_camera = hasViews.internalFindViewById(R.id.from_camera);
        View view_from_internet = hasViews.internalFindViewById(R.id.from_internet);
        View view_from_packet = hasViews.internalFindViewById(R.id.from_packet);
        if (view_from_file!= null) {
            view_from_file.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImagePicker_.this.fromFile();
                }

            }
            );
        }
        if (view_from_camera!= null) {
            view_from_camera.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImagePicker_.this.fromCamera();
                }

            }
            );
        }
        if (view_from_internet!= null) {
            view_from_internet.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImagePicker_.this.fromInternet();
                }

            }
            );
        }
        if (view_from_packet!= null) {
            view_from_packet.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImagePicker_.this.fromPacket();
                }

            }
            );
        }
        if (crop!= null) {
            crop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImagePicker_.this.crop();
                }

            }
            );
        }
        if (select!= null) {
            select.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImagePicker_.this.select();
                }

            }
            );
        }
        // setup() comes last because it uses toolbar, and its update() uses all the other bound
        // views.
        setBackgroundClickable();
        setup();
    }

    private void injectFragmentArguments_() {
        // Missing keys leave the fields unchanged; with no imageType the field stays null, so no
        // source opens on its own.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(IMAGE_TYPE_ARG)) {
                imageType = ((ImagePicker.ImageType) args.getSerializable(IMAGE_TYPE_ARG));
            }
            if (args.containsKey(TAG_ARG)) {
                tag = args.getString(TAG_ARG);
            }
        }
    }

    /**
     * The base saves the helpers' state, and file, title and both request codes are added here
     * under their field names.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file", file);
        outState.putString("title", title);
        outState.putInt("pickerRequestId", pickerRequestId);
        outState.putInt("cropperRequestId", cropperRequestId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Nothing to restore on a first creation.
        if (savedInstanceState == null) {
            return ;
        }
        file = savedInstanceState.getString("file");
        title = savedInstanceState.getString("title");
        pickerRequestId = savedInstanceState.getInt("pickerRequestId");
        cropperRequestId = savedInstanceState.getInt("cropperRequestId");
    }

    /**
     * Results that arrive while no view exists are dropped, because the base would call update()
     * on view fields nulled in onDestroyView().
     */
    @Override
    protected void setResult(String file, String title) {
        if (viewDestroyed_ == false) {
            super.setResult(file, title);
        }
    }

    /**
     * Runs select() only while an activity is attached; otherwise the click does nothing.
     */
    @Override
    protected void select() {
        if (getActivity()!= null) {
            super.select();
        }
    }

    /**
     * Builds an ImagePicker_ with the arguments set through imageType() and tag(); in practice tag
     * must be set, since setup() asserts it.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ImagePicker_.FragmentBuilder_, ImagePicker>
    {


        @Override
        public ImagePicker build() {
            ImagePicker_ fragment_ = new ImagePicker_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stored as Serializable; injectFragmentArguments_() casts it back to ImageType.
         */
        public ImagePicker_.FragmentBuilder_ imageType(ImageType imageType) {
            args.putSerializable(IMAGE_TYPE_ARG, imageType);
            return this;
        }

        public ImagePicker_.FragmentBuilder_ tag(String tag) {
            args.putString(TAG_ARG, tag);
            return this;
        }

    }

}
