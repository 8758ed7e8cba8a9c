package pl.telraria.decorator;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration that spaces a RecyclerView grid evenly from spaceSize, the column count and each
 * child's adapter position. The four-argument override finds the span count and position, and the
 * six-argument overload turns them into left, right, top and bottom offsets. spaceSize is supplied
 * by a subclass.
 */
public class SymbolGridSpacer extends RecyclerView.ItemDecoration {

    protected int spaceSize;
    boolean includeEdge = true;

    /**
     * Removing before adding keeps a single instance attached however often this is called.
     */
    public void configure(RecyclerView u) {
        u.removeItemDecoration(this);
        u.addItemDecoration(this);
    }

    public void setIncludeEdge(boolean edge) {
        this.includeEdge = edge;
    }

    public int getSpaceSize() {
        return spaceSize;
    }

    /**
     * The right offset of column c and the left offset of column c+1 share (c+1)*space/columns, so
     * each inner gap sums to space despite integer division. For example, with space 10, 3 columns
     * and edges off, the left/right offsets are 0/7, 3/4 and 6/0, giving gaps of 7+3 and 4+6.
     */
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int columns, int position) {
        int column = position % columns; // item column
        int space = spaceSize;
        outRect.top = 0;
        // With edges on, the outer columns also get a full space on their outer side, the first
        // row gets space above it, and every item gets space below it.
        if (includeEdge) {
            outRect.left = space - column * space / columns; // spacing - column * ((1f / columns) * spacing)
            outRect.right = (column + 1) * space / columns; // (column + 1) * ((1f / columns) * spacing)
            if (position < columns)
                outRect.top = space; // item top
            outRect.bottom = space; // item bottom
        } else {
            outRect.left = column * space / columns; // column * ((1f / columns) * spacing)
            outRect.right = space - (column + 1) * space / columns; // spacing - (column + 1) * ((1f /    columns) * spacing)
            if (position >= columns) {
                outRect.top = space; // item top
            }
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For a layout manager other than a grid, the column count falls back to the item count,
        // which places every item in one row.
        int columns = parent.getLayoutManager() instanceof GridLayoutManager ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : parent.getLayoutManager().getItemCount();
        int position = parent.getChildAdapterPosition(view); // item position
        getItemOffsets(outRect, view, parent, state, columns, position);
    }

}
