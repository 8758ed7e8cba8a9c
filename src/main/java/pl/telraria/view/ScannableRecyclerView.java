/*
 * Draws a highlight behind the grid row picked by a scan listener, and turns a touch on a symbol
 * into a click only if the list barely scrolled in between. onDraw asks the listener for the
 * selected row. When that whole row is on screen, it sizes the drawable from the row's first and
 * last child views plus padding. SymbolView registers the touched symbol on press, and onScrolled
 * adds up the vertical offset. When scrolling goes idle, the distance moved since dragging began
 * decides whether that symbol is clicked. The layout manager must be a GridLayoutManager, and
 * padding, drawable and symbolDecorator must be set before setup and drawing.
 */
package pl.telraria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import pl.telraria.model.Symbol;

import timber.log.Timber;

public class ScannableRecyclerView extends RecyclerView implements ScanSymbolDecorator.SymbolDecoratorListener{
    /**
     * Supplies the selected row and item; while it is null no row is highlighted and isScanned
     * returns false.
     */
    private ScannableRecyclerListener scanListener;
    /**
     * Pixels added on every side of the highlight rectangle, beyond the outer edges of the row's
     * children.
     */
    protected int padding;
    protected Drawable drawable;
    protected ScanSymbolDecorator symbolDecorator;
    /**
     * Snapshot of totalYscroll taken when dragging starts, compared with it again once scrolling
     * goes idle.
     */
    private int currentScrollStart;
    /**
     * Running sum of every vertical scroll delta; only differences between two readings are used,
     * so its starting value does not matter.
     */
    private int totalYscroll;
    private Symbol touchedSymbol;
    /**
     * Held weakly so a pending touched view is not kept alive by this list.
     */
    private WeakReference<SymbolView> touchedView;
    /**
     * Height of the touched view at registration time, used as the threshold that separates a tap
     * from a scroll.
     */
    private int touchedSymbolHeight;
    Paint paint;

    public interface ScannableRecyclerListener {
        public int getSelectedRow();
        public int getSelectedItem();
    }

    /**
     * Converts a row to the adapter position of its first item; with 4 columns, row 3 scrolls to
     * position 12.
     */
    public void scrollToRow(int row){
        scrollToPosition(row*getSpanCount());
    }

    /**
     * A null view clears the pending touch, so the next idle state performs no click; the symbol
     * is stored either way and the height keeps its old value.
     */
    public void registerForTouchClick(SymbolView view, Symbol symbol){
        touchedSymbol=symbol;
        if (view == null){
            touchedView = null;
        }else{
            touchedView = new WeakReference<>(view);
            touchedSymbolHeight = view.getHeight();
        }
    }

    /**
     * 设置监听
     */
    public void setScanListener(ScannableRecyclerListener listener) {
        this.scanListener = listener;
    }


    public void onScrolled(int dx, int dy) {
        totalYscroll+=dy;
        super.onScrolled(dx, dy);
    }

    /**
     * Must run after symbolDecorator is assigned: this view becomes the decorator's listener and
     * the decorator is added as an item decoration.
     */
    protected void setup() {
        symbolDecorator.setListener(this);
        addItemDecoration(symbolDecorator);
    }

    public ScannableRecyclerView(Context context , AttributeSet attrs) {
        super(context, attrs);
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
    }

    /**
     * Ceiling division: 10 items in 4 columns give 2 full rows plus 1 for the remainder of 2, so
     * 3; without an adapter the count is 0.
     */
    int getRowCount(){
        int count = getCount();
        int span = getSpanCount();
        return count/span+(count%span>0?1:0);
    }

    private int getSpanCount() {
        return getGridLayoutManager().getSpanCount();
    }

    private int getCount() {
        if (getAdapter()==null){
            return 0;
        }
        return getAdapter().getItemCount();
    }

    /**
     * Returns -1 when no listener is set, which onDraw treats as nothing selected.
     */
    private int getSelectedRow() {
        if (scanListener==null){
            return -1;
        }else{
           return scanListener.getSelectedRow();
        }
    }

    GridLayoutManager getGridLayoutManager() {
        return ((GridLayoutManager) getLayoutManager());
    }

    /**
     * The highlight is painted before the children, which are drawn after onDraw, so it lies
     * behind the symbols.
     */
    public void onDraw(Canvas canvas) {
        if (getSelectedRow()>=0){
            drawScan(canvas);
        }
        super.onDraw(canvas);

    }

    private void drawScan(Canvas canvas) {

        // Positions of the selected row: with 4 columns, row 2 covers 8 to 11, clamped to the last
        // item so that with 10 items it ends at 9.
        int spanCount = getGridLayoutManager().getSpanCount();
        int firstInRow = getSelectedRow()*spanCount;
        int lastInRow = firstInRow+spanCount-1;
        lastInRow = Math.min(lastInRow, getCount()-1);
        // A row past the end, such as row 3 with 10 items (12 > 9), draws nothing.
        if (firstInRow>lastInRow){
            return;
        }
        int firstItem = getGridLayoutManager().findFirstVisibleItemPosition();

        // the highlight is drawn only when the whole selected row is visible
        if (firstItem>firstInRow){
            return;
        }
        if (getGridLayoutManager().findLastVisibleItemPosition()<lastInRow){
            return;
        }

        // Maps an adapter position to a child index by offsetting from the first visible position;
        // position 9 with first visible 4 is child 5.
        View firstSymbol = getChildAt(firstInRow-firstItem);
        RecyclerView.LayoutParams layoutParams = (LayoutParams) firstSymbol.getLayoutParams();
        // Translation is rounded to the nearest pixel and added, so the highlight follows items
        // moved by a vertical translation.
        int translateY = (int) (firstSymbol.getTranslationY()+0.5f);

        int top = firstSymbol.getTop()-layoutParams.topMargin+translateY;
        int bottom = top+firstSymbol.getHeight();
        int left = firstSymbol.getLeft()-padding;


        View lastSymbole = getChildAt(lastInRow-firstItem);
        int right = lastSymbole.getRight()+padding;


        // The rectangle spans from the first child's left to the last child's right, one child
        // height tall, widened by padding on all four sides.
        Rect rect = new Rect(left, top-padding, right, bottom+padding);

        drawable.setBounds(rect);
        drawable.draw(canvas);
    }


    private void log(String msg){
        Timber.i("SCANN " + msg);
    }

    public boolean isScanned(int position){
        if (scanListener==null){
            return false;
        }
        return position == scanListener.getSelectedItem();
    }

    @Override
    public void onScrollStateChanged(int newState) {
        switch (newState){
            case SCROLL_STATE_DRAGGING:
                log("TOUCH TYPE scroll SCROLL_STATE_DRAGGING "+totalYscroll);
                currentScrollStart =totalYscroll;
                break;
            case SCROLL_STATE_IDLE:
                log("TOUCH TYPE scroll SCROLL_STATE_IDLE "+totalYscroll);
                // Signed distance since dragging began; a start of 300 and a current total of 340
                // give -40, and only its magnitude is used.
                int yScroll = currentScrollStart -totalYscroll;
                maybePerformTouch(yScroll);
                break;
            case SCROLL_STATE_SETTLING:
                log("TOUCH TYPE scroll SCROLL_STATE_SETTLING");
                break;
            default:
                log("TOUCH TYPE scroll default "+newState);
        }
        super.onScrollStateChanged(newState);
    }

    // clicks the touched symbol only if the list scrolled less than one symbol height meanwhile
    private void maybePerformTouch(int yScroll) {
        if (touchedSymbol == null || touchedView == null) {
            return;
        }
        SymbolView view = touchedView.get();
        // The weak reference may already be cleared, in which case no click happens and the
        // pending view is not reset.
        if (view==null){
            return;
        }
        log("TOUCH TYPE   yScroll "+yScroll);
        // With a symbol 120 px tall, a 40 px scroll clicks, while a 120 px scroll does not.
        if (Math.abs(yScroll)<1f*touchedSymbolHeight){
            view.performClickFromTouch(touchedSymbol);
        }
        // Cleared whether or not the click happened, so one press yields at most one delayed
        // click.
        touchedView = null;
    }

    /**
     * Hook that ScannableRecyclerView_ attaches as a touch listener; returning false leaves the
     * event to the view's own handling.
     */
    protected boolean touch(View view, MotionEvent motionEvent) {
        return false;
    }

}
