/*
 * Builds a SymbolView with its dependencies and child views filled in. The constructor reads pixel
 * dimensions and helper singletons, then registers this object on its own view-change notifier.
 * Later, onFinishInflate inflates the symbol layout once and fires that notifier. That calls
 * onViewChanged, which binds the child views, wires the button's click and touch handlers and
 * finally runs setup. Code creating the view directly should use build, because the constructor
 * alone leaves the child view fields unset.
 */
package pl.telraria.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import carbon.widget.FrameLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.utils.ImageLoaderBridge_;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class SymbolView_
    extends SymbolView
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this view as its only registered listener and is fired from onFinishInflate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Stops the layout from being inflated twice when both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    public SymbolView_(Context context, AttributeSet attrs, SymbolListener symbolListener) {
        super(context, attrs, symbolListener);
        init_();
    }

    /**
     * Calls onFinishInflate at once, so the returned view already has its layout inflated, its
     * fields bound and setup run.
     */
    public static SymbolView build(Context context, AttributeSet attrs, SymbolListener symbolListener) {
        SymbolView_ instance = new SymbolView_(context, attrs, symbolListener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.symbol, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one, so the registration below lands on it rather
        // than on a notifier installed by an enclosing component. The last line of the method
        // restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both dimensions are converted to whole pixels.
        cornerRadius = resources_.getDimensionPixelSize(R.dimen.button_corner_radius);
        notPackageImagePadding = resources_.getDimensionPixelSize(R.dimen.symbol_image_optional_padding);
        toastUtils = ToastUtils_.getInstance_(getContext());
        imageLoaderBridge = ImageLoaderBridge_.getInstance_(getContext());
        strings = Strings_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        backgroundView = ((FrameLayout) hasViews.internalFindViewById(R.id.background_view));
        button = hasViews.internalFindViewById(carbon.R.id.button);
        topText = ((TextView) hasViews.internalFindViewById(R.id.top_text));
        bottomText = ((TextView) hasViews.internalFindViewById(R.id.bottom_text));
        image = ((ImageView) hasViews.internalFindViewById(carbon.R.id.image));
        recInd = ((ImageView) hasViews.internalFindViewById(R.id.rec_ind));
        checkbox = ((CheckBox) hasViews.internalFindViewById(carbon.R.id.checkbox));
        topFrame = hasViews.internalFindViewById(R.id.top_frame);
        bottomFrame = hasViews.internalFindViewById(R.id.bottom_frame);
        // Listeners are attached only if the inflated layout contains this id.
        if (button!= null) {
            button.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SymbolView_.this.button();
                }

            }
            );
            button.setOnTouchListener(new OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The returned value tells Android whether buttonTouch consumed the touch.
                    return SymbolView_.this.buttonTouch(view, motionEvent);
                }

            }
            );
        }
        // Runs only after every field above has been assigned, so setup can use them.
        setup();
    }

}
