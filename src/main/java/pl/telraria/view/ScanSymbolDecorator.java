/*
 * RecyclerView decoration that draws one drawable over each visible child whose adapter position
 * the listener reports as scanned. Both the drawable and the listener must be set before the list
 * first draws.
 */
package pl.telraria.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ScanSymbolDecorator extends RecyclerView.ItemDecoration {
    protected Drawable drawable;
    private SymbolDecoratorListener listener;

    public void setListener(SymbolDecoratorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDrawOver(c, recyclerView, state);

        c.save();

        for(int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            // A position of -1 is RecyclerView.NO_POSITION, given for a child that is being
            // removed or is not yet bound; such children are skipped.
            if(position != -1 && listener.isScanned(position)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getLeft();
                final int right = child.getRight();

                // translation is rounded on its own before being added to the child's top
                int translation = (int) (child.getTranslationY() + 0.5f);
                // Top margin 100, 8, translationY 3.6: the translation rounds to 4, so top is 96
                // and bottom is 96 plus the height.
                int top = child.getTop() - params.topMargin + translation;
                int bottom = top + child.getHeight();

                drawable.setBounds(left, top, right, bottom);
                drawable.draw(c);
            }
        }

        c.restore();
    }

    public static interface SymbolDecoratorListener {
        boolean isScanned(int position);
    }
}
