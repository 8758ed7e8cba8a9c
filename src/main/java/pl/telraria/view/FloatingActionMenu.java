package pl.telraria.view;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.oguzdev.circularfloatingactionmenu.library.animation.DefaultAnimationHandler;
import com.oguzdev.circularfloatingactionmenu.library.animation.MenuAnimationHandler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The library's radial menu, opened around any view rather than only the one it is attached to.
 * Items are found by the tag of their view.
 */
public class FloatingActionMenu extends com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu {

    private final View mainActionView;
    private final MenuAnimationHandler animationHandler;
    /**
     * The view the menu was last opened around; null until open(boolean, View), so the attached
     * view is the centre.
     */
    private View center;

    protected FloatingActionMenu(View mainActionView, int startAngle, int endAngle, int radius, ArrayList<Item> subActionItems, MenuAnimationHandler animationHandler) {
        super(mainActionView, startAngle, endAngle, radius, subActionItems, animationHandler, true, null);
        this.mainActionView = mainActionView;
        this.animationHandler = animationHandler;
    }

    /**
     * Opens the menu with its items around the centre of the given view.
     */
    public void open(boolean animated, View center) {
        this.center = center;
        open(animated);
    }

    @Override
    public Point getActionViewCenter() {
        if (center == null) {
            return super.getActionViewCenter();
        }
        int[] viewLocation = new int[2];
        int[] contentLocation = new int[2];
        center.getLocationOnScreen(viewLocation);
        getActivityContentView().getLocationOnScreen(contentLocation);
        return new Point(viewLocation[0] - contentLocation[0] + center.getMeasuredWidth() / 2,
                viewLocation[1] - contentLocation[1] + center.getMeasuredHeight() / 2);
    }

    /**
     * Closes the menu if it is open (at once while an animation still runs) and detaches it from
     * the view it was attached to, which no longer toggles it.
     */
    public void remove(boolean animated) {
        if (isOpen()) {
            close(animated && !animationHandler.isAnimating());
        }
        mainActionView.setOnClickListener(null);
    }

    /**
     * Drops the items whose view has this tag; an open menu takes their views off the screen.
     */
    public void removeItem(String tag) {
        Iterator<Item> iterator = getSubActionItems().iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            if (tag.equals(item.view.getTag())) {
                iterator.remove();
                if (isOpen() && item.view.getParent() != null) {
                    ((ViewGroup) item.view.getParent()).removeView(item.view);
                }
            }
        }
    }

    /**
     * The library's builder defaults: a quarter arc from 180 to 270 degrees, its menu radius and
     * its default animations.
     */
    public static class Builder {

        protected final ArrayList<Item> subActionItems = new ArrayList<>();
        protected int startAngle = 180;
        protected int endAngle = 270;
        protected int radius;
        protected View actionView;

        public Builder(Activity activity) {
            radius = activity.getResources().getDimensionPixelSize(com.oguzdev.circularfloatingactionmenu.library.R.dimen.action_menu_radius);
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        /**
         * The view's size is measured when the menu is built.
         */
        public Builder addSubActionView(View subActionView) {
            subActionItems.add(new Item(subActionView, 0, 0));
            return this;
        }

        public Builder attachTo(View actionView) {
            this.actionView = actionView;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(actionView, startAngle, endAngle, radius, subActionItems, new DefaultAnimationHandler());
        }
    }
}
