/*
 * Item decoration that spaces a RecyclerView grid by giving each child left, right, top and bottom
 * offsets. The offsets are worked out from spaceSize, the column count and the child's adapter
 * position. The four-argument override finds the column count and position, and the six-argument
 * overload does the arithmetic. spaceSize is set by a subclass.
 */
package pl.telraria.decorator;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class  ItemSpaceGrid extends RecyclerView.ItemDecoration {

    protected int spaceSize;
    boolean includeEdge = true;

    /**
     * Removing first means repeated calls leave exactly one copy of this decoration attached.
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
     * The gap between neighbours is always exactly space, because the right of column c and the
     * left of column c+1 use the same term (c+1)*space/columns, so integer rounding cancels. For
     * example, with space 12, 3 columns and edges on, the left/right offsets are 12/4, 8/8 and
     * 4/12. Only the first row gets a top offset, and every row gets a bottom offset.
     */
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int columns, int position) {
        int column = position % columns; // item column
        int space = spaceSize;
        outRect.top = 0;
        if (includeEdge) {
            outRect.left = space - column * space / columns; // spacing - column * ((1f / columns) * spacing)
            outRect.right = (column + 1) * space / columns; // (column + 1) * ((1f / columns) * spacing)
            if (position < columns)
                outRect.top = space; // item top
            outRect.bottom = space; // item bottom
        } else {
            // With edges off, the outer sides get 0 and rows after the first get a top offset
            // instead of a bottom one.
            outRect.left = column * space / columns; // column * ((1f / columns) * spacing)
            outRect.right = space - (column + 1) * space / columns; // spacing - (column + 1) * ((1f /    columns) * spacing)
            if (position >= columns) {
                outRect.top = space; // item top
            }
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without a GridLayoutManager, the item count is used as the column count, so all items
        // are laid out as a single row.
        int columns = parent.getLayoutManager() instanceof GridLayoutManager ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : parent.getLayoutManager().getItemCount();
        int position = parent.getChildAdapterPosition(view); // item position
        getItemOffsets(outRect, view, parent, state, columns, position);
    }

}
