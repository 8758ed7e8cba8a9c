package pl.telraria.view;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.oguzdev.circularfloatingactionmenu.library.animation.DefaultAnimationHandler;
import com.oguzdev.circularfloatingactionmenu.library.animation.MenuAnimationHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The grammar forms menu: the first item sits on the centre and the others are spaced evenly on
 * a whole circle, the first of them at the start angle, as if the arc from the start to the end
 * angle closed the circle.
 */
public class GrammarFloatingActionMenu extends FloatingActionMenu {

    private final int startAngle;
    private final int endAngle;
    private final int radius;

    protected GrammarFloatingActionMenu(View mainActionView, int startAngle, int endAngle, int radius, ArrayList<Item> subActionItems, MenuAnimationHandler animationHandler) {
        super(mainActionView, startAngle, endAngle, radius, subActionItems, animationHandler);
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
    }

    /**
     * The item whose view has this tag, or null when there is none (also after removeItem).
     */
    public Item getItem(String tag) {
        for (Item item : getSubActionItems()) {
            if (tag.equals(item.view.getTag())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void open(boolean animated) {
        super.open(animated);
        // Without animation the library has already placed the views on its own arc.
        if (!animated && isOpen()) {
            placeItems(getActionViewCenter());
            for (Item item : getSubActionItems()) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.view.getLayoutParams();
                params.setMargins(item.x, item.y, 0, 0);
                item.view.setLayoutParams(params);
            }
        }
    }

    void placeItems(Point center) {
        List<Item> items = getSubActionItems();
        int ring = items.size() - 1;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            int x = center.x;
            int y = center.y;
            if (i > 0) {
                double angle = Math.toRadians(startAngle + (i - 1) * (double) (endAngle - startAngle) / ring);
                x += (int) Math.round(radius * Math.cos(angle));
                y += (int) Math.round(radius * Math.sin(angle));
            }
            item.x = x - item.width / 2;
            item.y = y - item.height / 2;
        }
    }

    /**
     * Places the items this menu's way just before they fly out.
     */
    private static class GrammarAnimationHandler extends DefaultAnimationHandler {
        @Override
        public void animateMenuOpening(Point center) {
            ((GrammarFloatingActionMenu) menu).placeItems(center);
            super.animateMenuOpening(center);
        }
    }

    public static class Builder extends FloatingActionMenu.Builder {

        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        public Builder setStartAngle(int startAngle) {
            super.setStartAngle(startAngle);
            return this;
        }

        @Override
        public Builder setEndAngle(int endAngle) {
            super.setEndAngle(endAngle);
            return this;
        }

        @Override
        public Builder setRadius(int radius) {
            super.setRadius(radius);
            return this;
        }

        @Override
        public Builder addSubActionView(View subActionView) {
            super.addSubActionView(subActionView);
            return this;
        }

        @Override
        public Builder attachTo(View actionView) {
            super.attachTo(actionView);
            return this;
        }

        @Override
        public GrammarFloatingActionMenu build() {
            return new GrammarFloatingActionMenu(actionView, startAngle, endAngle, radius, subActionItems, new GrammarAnimationHandler());
        }
    }
}
