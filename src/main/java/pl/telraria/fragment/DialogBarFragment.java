/*
 * Runs the horizontal dialog bar: a RecyclerView of dialog items held by DialogItemsManager, plus
 * buttons to add a keyboard item, delete and share. setup() wraps the adapter for drag-and-drop
 * and swipe and attaches the gesture managers. Event-bus handlers turn the manager's item events
 * into adapter notifications, and they rerun update() when the configuration or scan mode changes.
 * update() sizes the bar and its buttons from the configuration scales. When the amount limit is
 * -1, onResume adds layout and child-attach listeners that report widths to the manager so it can
 * recompute the lock; onPause removes them, and while the bar is locked, additions show a snackbar
 * instead.
 */
package pl.telraria.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.animation.AnimUtils;
import carbon.widget.ImageView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.DialogAdapter;
import pl.telraria.adapter.KeyboardAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.DialogConfigurationProvider;
import pl.telraria.manager.DialogItemsManager;
import pl.telraria.manager.ProfileManager;
import pl.telraria.manager.ScanModeManager;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SymbolConfigurationProvider;
import pl.telraria.manager.SynthManager;
import pl.telraria.manager.TrackFinished;
import pl.telraria.manager.TrackStarted;
import pl.telraria.model.DialogSymbol;
import pl.telraria.model.DisplayableModel;
import pl.telraria.model.KeyboardItem;
import pl.telraria.model.Symbol;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.DialogSymbolView;

import timber.log.Timber;

public class DialogBarFragment extends BaseFragment implements DialogAdapter.Provider {

    /**
     * Base pixel sizes that update() multiplies by the provider's scale factors;
     * defaultDialogEteOffset is added to defaultHeight only on SDK 35 and above.
     */
    protected int defaultHeight;
    protected int defaultDialogEteOffset;
    protected int defaultKeyboardWidth;
    protected int defaultDeleteWidth;
    protected int swipeDistance;
    protected int buttonsPadding;
    protected View container;
    protected View horizontalContainer;
    protected View shareContainer;
    protected RecyclerView recyclerView;
    protected DialogConfigurationProvider dialogConfigurationProvider;
    protected ImageView addKeyboard;
    protected ImageView delete;
    protected ImageView share;
    protected View speechIndicator;
    protected ProgressBar progress;
    protected DialogItemsManager dialogItemsManager;
    protected ProfileManager profileManager;
    protected SettingsManager settingsManager;
    protected View dialogScanCover;
    protected View deleteScanCover;
    protected ScanModeManager scanModeManager;
    protected View topBarScanCover;
    protected SynthManager synthManager;
    protected DialogAdapter adapter;
    /**
     * Id of a keyboard item just added by keyboardContainer; onKeyboardItemBind clears it after
     * focusing the matching item, so focus is requested once per added item.
     */
    private Long itemIdToFocus;
    protected CoordinatorLayout snackbarWrapper;
    protected ToastUtils toastUtils;
    /**
     * Last child view reported by the child-attach listener; the global layout listener does
     * nothing until this is a DialogSymbolView or a LinearLayout.
     */
    private View rvChildView;
    ViewTreeObserver.OnGlobalLayoutListener rvListener;
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener;
    private LinearLayoutManager mLayoutManager;
    protected AndroidUtils androidUtils;
    /**
     * Adapter wrapped first by drag-drop, then by swipe; the RecyclerView gets this wrapper, while
     * the item event handlers notify the inner adapter.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    protected View keyboardScanCover;

    /**
     * Speaks the whole dialog text through itemClicked, so a tap on the bar's empty space behaves
     * like a tap on an item.
     */
    protected void containerClicked() {
        itemClicked();
    }

    /**
     * When the bar is not locked, the new item's id is stored before it is added, so the focus
     * target is already set when the adapter binds it.
     */
    protected void keyboardContainer() {
        if(dialogItemsManager.isDialogBarLocked()){
            showSnackbarDialogLocked();
        } else {
            KeyboardItem item = new KeyboardItem();
            itemIdToFocus = item.getId();
            dialogItemsManager.add(item);
        }
    }

    protected void shareContainer() {
        androidUtils.hideKeyboard(getView());
        getMainActivity().showShareView();
    }

    protected void delete() {
        dialogItemsManager.removeLast();
    }

    protected void deleteAll() {
        dialogItemsManager.removeAll();
    }

    /**
     * Expects adapter, recyclerView and the button views to be assigned before it runs; rvListener
     * is only created here and is registered later by observeDialogBarItems.
     */
    protected void setup() {

        adapter.setProvider(this);

        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();

        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // A 200 ms long press starts a drag; with initiate-on-move off, sliding a finger alone
        // scrolls the bar instead of dragging.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setLongPressTimeout(200);

        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        // Drag-drop must wrap the plain adapter first and swipe must wrap that result, and the
        // RecyclerView receives only the outermost wrapper.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(adapter);
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);

        final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        recyclerView.setItemAnimator(animator);

        mRecyclerViewTouchActionGuardManager.attachRecyclerView(recyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(recyclerView);
        mRecyclerViewDragDropManager.attachRecyclerView(recyclerView);

        // A touch on empty space of the dialog bar acts like a click on the bar
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Only a press that lands on no child counts; returning false still lets the
                // RecyclerView and the attached managers handle the whole gesture.
                if(ev.getAction()==MotionEvent.ACTION_DOWN){
                    if(recyclerView.findChildViewUnder(ev.getX(), ev.getY())==null){
                        containerClicked();
                    }
                }
                return false;
            }
        });

        // Animation style None makes the visibility changes done in update() take effect
        // immediately.
        addKeyboard.setOutAnimation(AnimUtils.Style.None);
        addKeyboard.setInAnimation(AnimUtils.Style.None);
        delete.setOutAnimation(AnimUtils.Style.None);
        delete.setInAnimation(AnimUtils.Style.None);
        share.setOutAnimation(AnimUtils.Style.None);
        share.setInAnimation(AnimUtils.Style.None);
        speechIndicator.setVisibility(View.GONE);

        // On each layout pass, pushes the bar's visible width and the content width the layout
        // manager reports to the manager, which then decides whether the bar is full and locked.
        rvListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if((rvChildView!=null)&&(rvChildView instanceof DialogSymbolView||rvChildView instanceof LinearLayout)) {

                    int width = recyclerView.getWidth();
                    dialogItemsManager.setRecyclerViewWidth(width);

                    int accumulatedWidth = recyclerView.computeHorizontalScrollRange();

                    dialogItemsManager.setAccumulatedWidth(accumulatedWidth);
                    dialogItemsManager.updateDialogBarLockStatus();
                }
            }
        };
    }

    /**
     * Resets the accumulated width to 0 and recomputes the lock, so the status starts from an
     * empty width until the next layout reports the real one; width observation only starts when
     * the amount limit is -1.
     */
    @Override
    public void onResume() {
        super.onResume();

        update();
        synthManager.resetLimits();

        dialogItemsManager.setAccumulatedWidth(0);
        dialogItemsManager.updateDialogBarLockStatus();

        if(settingsManager.getDialogSettings().getAmountLimit()==-1) {
            observeDialogBarItems();
        }
    }

    /**
     * The indicator turns red while a track plays and green when it ends; setup() leaves the
     * indicator GONE.
     */
    @Subscribe  public void onEvent(TrackStarted event) {
        speechIndicator.setBackgroundColor(0xFFFF0000);
    }

    @Subscribe  public void onEvent(TrackFinished event) {
        speechIndicator.setBackgroundColor(0xFF00FF00);
    }

    /**
     * Reassigning the same, now modified, layout params makes the RecyclerView lay itself out
     * again at the new height.
     */
    public void setDialogHeight(int productHeight) {
        recyclerView.getLayoutParams().height = productHeight;
        recyclerView.setLayoutParams(recyclerView.getLayoutParams());
    }

    @Override
    public RecyclerViewDragDropManager getDragManager() {

        return mRecyclerViewDragDropManager;
    }

    @Override
    public void removeDialogItem(int fromPosition) {
        dialogItemsManager.remove(fromPosition);
    }

    @Override
    public DisplayableModel getItem(int position) {
        return dialogItemsManager.getItem(position);
    }

    @Override
    public int countItems() {
        return dialogItemsManager.getItemCount();
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        dialogItemsManager.move(fromPosition, toPosition);
    }

    @Override
    public void removeItem(int position) {
        Timber.i("removedi fragme");
        dialogItemsManager.remove(position);
    }

    @Override
    public void itemClicked() {
        synthManager.sayFromDialogBar(dialogItemsManager.getDialogText());
        hideKeyboard();
    }

    private void hideKeyboard() {
        androidUtils.hideKeyboard(delete);
    }

    /**
     * The value passed as position is compared with an item id; a match focuses the EditText,
     * shows the soft keyboard and clears the pending id.
     */
    @Override
    public void onKeyboardItemBind(long position, EditText editText) {
        if(itemIdToFocus!=null&&position==itemIdToFocus){
            Timber.i("focuss " + position);
            editText.requestFocus();
            editText.bringToFront();
            AndroidUtils.showKeyboard(editText);
            itemIdToFocus = null;
        }
    }

    /**
     * A locked bar shows the snackbar and drops the symbol; otherwise the soft keyboard is hidden
     * and the symbol is added as a DialogSymbol.
     */
    public void addItem(Symbol symbol) {
        if(dialogItemsManager.isDialogBarLocked()){
            showSnackbarDialogLocked();
        } else {
            hideKeyboard();
            dialogItemsManager.add(DialogSymbol.from((symbol)));
        }
    }

    @Subscribe  public void onEvent(DialogConfigurationProvider.Changed event){
        update();
    }

    @Subscribe public void onEvent(SymbolConfigurationProvider.Changed event){
        update();
    }

    /**
     * Returns early when the fragment has no view. On SDK 35+ an insets listener sets the top
     * margin to the system-bar inset, and the height counts the extra offset: with scale 1.5,
     * defaultHeight 100 and offset 20 the height is 180, while older versions get 150.
     */
    public void update() {
        View root = getView();
        if(root==null){
            return;
        }
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener(horizontalContainer, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mlp.topMargin = insets.top;
                v.setLayoutParams(mlp);

                // Return CONSUMED if you don't want want the window insets to keep being
                // passed down to descendant views.
                return WindowInsetsCompat.CONSUMED;
            });
            layoutParams.height = (int)(dialogConfigurationProvider.getDialogHeightScale() * (defaultHeight+defaultDialogEteOffset));
        } else {
            layoutParams.height = (int)(dialogConfigurationProvider.getDialogHeightScale() * defaultHeight);
        }
        getView().setLayoutParams(layoutParams);

        container.setBackgroundColor(dialogConfigurationProvider.getBackgroundColor());

        // The add-keyboard button shows when scanning is on and allows the keyboard, or when
        // scanning is off and the configuration shows it. Width is scale × base width plus padding
        // on both sides, e.g. 1.2 × 50 + 2 × 8 = 76.
        if(((isScanning() && scanModeManager.allowKeyboardScan()) || (!isScanning() && dialogConfigurationProvider.isKeyboardVisible()))){
            addKeyboard.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams keyboardLayoutParams = addKeyboard.getLayoutParams();
            keyboardLayoutParams.width =  (int) (dialogConfigurationProvider.getKeyboardScale() * defaultKeyboardWidth) + buttonsPadding*2;
            Timber.i("keyboard w " + keyboardLayoutParams.width);
            addKeyboard.setLayoutParams(keyboardLayoutParams);
        } else {
            addKeyboard.setVisibility(View.GONE);
        }

        // Share uses the keyboard scale and is resized even when it ends up hidden.
        ViewGroup.LayoutParams shareLayoutParams = share.getLayoutParams();
        shareLayoutParams.width = (int) (dialogConfigurationProvider.getKeyboardScale() * defaultKeyboardWidth) + buttonsPadding*2;
        share.setLayoutParams(shareLayoutParams);

        ViewGroup.LayoutParams deleteLayoutParams = delete.getLayoutParams();

        // When isBig() is true the delete button's height is scaled instead of its width.
        if(isBig()) {
            deleteLayoutParams.height = (int) (dialogConfigurationProvider.getDeleteButtonScale() * defaultDeleteWidth) + buttonsPadding * 2;
        } else {
            deleteLayoutParams.width = (int) (dialogConfigurationProvider.getDeleteButtonScale() * defaultDeleteWidth) + buttonsPadding * 2;
        }
        delete.setLayoutParams(deleteLayoutParams);

        // Share is hidden while scanning or when the configuration hides it; updateShareState then
        // enables it only if items exist.
        share.setVisibility(isScanning() || !dialogConfigurationProvider.isShareVisible() ? View.GONE : View.VISIBLE);
        updateShareState();

        // The read-delay progress bar is hidden here; a later ReadDelayChanged event with a value
        // shows it again.
        progress.setVisibility(View.GONE);
    }

    private boolean isScanning() {
        return scanModeManager.isRunning();
    }

    /**
     * Runs on every onResume with limit -1, and onPause removes both listeners, so they do not
     * pile up across resumes. Attaching a child records the bar width and that child; detaching
     * one measures it unconstrained, stores the width again and recomputes the lock.
     */
    private void observeDialogBarItems() {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(rvListener);

        childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int rvWidth = recyclerView.getWidth();
                dialogItemsManager.setRecyclerViewWidth(rvWidth);
                rvChildView = view;
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

                view.measure(
                        View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.UNSPECIFIED)
                        );

                int rvWidth = recyclerView.getWidth();

                dialogItemsManager.setRecyclerViewWidth(rvWidth);
                int symbolWidth = view.getWidth();

                int accumulatedWidth = dialogItemsManager.getAccumulatedWidth();

                dialogItemsManager.updateDialogBarLockStatus();
            }};
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
        }

    /**
     * Removing the listeners here keeps width updates from running while the fragment is paused.
     */
    @Override
    public void onPause() {
        // The layout and child attach listeners are removed here and added again by onResume when
        // the limit is -1.
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(rvListener);
        recyclerView.removeOnChildAttachStateChangeListener(childAttachListener);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Releases the drag manager before the view hierarchy is torn down.
        mRecyclerViewDragDropManager.release();
        super.onDestroyView();
    }

    @Subscribe  public void onEvent(ScanModeManager.ModeChanged event) {
        update();
    }

    /**
     * A progress fraction is scaled by 1000 without animation, so 0.25 becomes 250; null hides the
     * bar and resets it to 0. The event is ignored until the progress view exists.
     */
    @Subscribe  public void onEvent(SynthManager.ReadDelayChanged event) {
        Timber.d("readProgress " +event.getProgress());
        if(this.progress==null){
            return;
        }
        if(event.getProgress()==null){
            progress.setVisibility(View.GONE);
            progress.setProgress(0);
        } else {
            progress.setVisibility(View.VISIBLE);
            progress.setProgress((int)(1000*event.getProgress()), false);
        }
    }

    /**
     * Notifies the inner adapter for the removed range, rechecks the share button and hides the
     * soft keyboard.
     */
    @Subscribe  public void onEvent(DialogItemsManager.ItemsRemoved event) {
        adapter.notifyItemRangeRemoved(event.getPosition(), event.getCount());
        updateShareState();
        maybeHideKeyboard();
    }

    private void maybeHideKeyboard() {
        Timber.i("HELLO item removed ");
        hideKeyboard();
    }

    /**
     * Scrolls one position past the last visible item to bring the inserted item into view, e.g.
     * last visible 4 scrolls to 5.
     */
    @Subscribe  public void onEvent(DialogItemsManager.ItemAdded event) {
        adapter.notifyItemInserted(event.getPosition());
        recyclerView.getLayoutManager().scrollToPosition(mLayoutManager.findLastVisibleItemPosition()+1);
        updateShareState();
    }

    @Subscribe  public void onEvent(DialogItemsManager.ItemRemoved event) {
        adapter.notifyItemRemoved(event.getPosition());
        updateShareState();
        maybeHideKeyboard();
    }

    /**
     * Rebinds every item because the manager reports no specific positions.
     */
    @Subscribe  public void onEvent(DialogItemsManager.Changed event) {
        adapter.notifyDataSetChanged();
        updateShareState();
    }

    /**
     * Share is enabled only when at least one item exists, and its container mirrors that state.
     */
    private void updateShareState() {
        share.setEnabled(countItems()>0);
        shareContainer.setEnabled(share.isEnabled());
    }

    /**
     * Moves focus onto the delete button, taking it off the edited text field.
     */
    @Subscribe  public void onEvent(KeyboardAdapter.EditDone event) {
        Timber.i("touched on delete");
        delete.requestFocus();
    }

    /**
     * The scanSelect methods show highlight overlays for scan mode; scanUnselect hides all four of
     * them.
     */
    public void scanSelectDialog() {
        dialogScanCover.setVisibility(View.VISIBLE);
    }

    public void scanUnselect() {
        dialogScanCover.setVisibility(View.GONE);
        deleteScanCover.setVisibility(View.GONE);
        topBarScanCover.setVisibility(View.GONE);
        keyboardScanCover.setVisibility(View.GONE);
    }

    /**
     * Backspace and clear share one overlay and are told apart only by its background: the group
     * drawable for backspace, the symbol drawable for clear.
     */
    public void scanSelectBackspace() {
        deleteScanCover.setVisibility(View.VISIBLE);
        deleteScanCover.setBackgroundResource(R.drawable.scan_selected_group);
    }

    public void scanSelectClear() {
        deleteScanCover.setVisibility(View.VISIBLE);
        deleteScanCover.setBackgroundResource(R.drawable.scan_selected_symbol);
    }

    public void scanSelectKeyboard() {
        keyboardScanCover.setVisibility(View.VISIBLE);
        keyboardScanCover.setBackgroundResource(R.drawable.scan_selected_group);
    }

    public void onBackspaceClicked() {
        delete();
    }
 
    public void onClearClicked() {
        deleteAll();
    }

    public void onDialogClicked() {
        containerClicked();
    }

    public void scanSelectAll() {
        topBarScanCover.setVisibility(View.VISIBLE);
    }

    private boolean supportsViewElevation() {
        return true;
    }

    /**
     * Shows a long snackbar inside snackbarWrapper and paints its message text white by finding
     * the SnackbarContentLayout among the snackbar view's children.
     */
    private void showSnackbarDialogLocked() {
        Snackbar snackbar = Snackbar.make(snackbarWrapper, R.string.dialogbar_reached_limit, Snackbar.LENGTH_LONG);
        ViewGroup layout = (ViewGroup) snackbar.getView();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View nextChild = layout.getChildAt(i);
            if (nextChild instanceof SnackbarContentLayout) {
                SnackbarContentLayout contentLayout = (SnackbarContentLayout) nextChild;
                contentLayout.getMessageView().setTextColor(getResources().getColor(R.color.white));
            }
        }
        snackbar.show();
    }

}
