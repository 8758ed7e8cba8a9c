/*
 * Drives an editing toolbar whose buttons forward each action to the parent implementing
 * EditorToolboxListener and then re-read that parent's state. Each action method calls one
 * listener callback followed by update, which sets the selected, enabled and visible states from
 * the listener's queries. onResume also calls update. setup must run after the button fields are
 * bound, since it dereferences them directly.
 */
package pl.telraria.fragment;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import carbon.animation.AnimUtils;
import carbon.widget.ImageView;

import pl.telraria.utils.ToastUtils;

public class EditorToolboxFragment extends BaseFragment {

    protected ImageView edit;
    protected ImageView select;
    protected ImageView copy;
    protected ImageView cut;
    protected ImageView selectAll;
    protected ImageView undo;
    protected ImageView redo;
    protected ImageView removeMany;
    protected ImageView hideMany;
    protected View horizontalContainer;

    protected ToastUtils toastUtils;


    /**
     * Looked up on each call rather than cached, so the toolbar follows whatever findParent
     * returns at that moment.
     */
    private EditorToolboxListener getParent() {
        return (EditorToolboxListener) findParent(EditorToolboxListener.class);
    }

    protected void setup() {
        // On API level 35 and above the container's top margin is set to the system bar inset,
        // e.g. a 24-pixel status bar gives topMargin 24; returning CONSUMED stops the insets from
        // reaching child views.
        if (Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener(horizontalContainer, (v, windowInsets) -> {
                Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mlp.topMargin = innerPadding.top;
                v.setLayoutParams(mlp);
                return WindowInsetsCompat.CONSUMED;
            });
        }
        // Animations are turned off for the buttons whose visibility update toggles, so they
        // appear and disappear at once when selection mode changes.
        copy.setOutAnimation(AnimUtils.Style.None);
        copy.setInAnimation(AnimUtils.Style.None);
        cut.setOutAnimation(AnimUtils.Style.None);
        cut.setInAnimation(AnimUtils.Style.None);
        selectAll.setOutAnimation(AnimUtils.Style.None);
        selectAll.setInAnimation(AnimUtils.Style.None);
        removeMany.setOutAnimation(AnimUtils.Style.None);
        removeMany.setInAnimation(AnimUtils.Style.None);
        hideMany.setOutAnimation(AnimUtils.Style.None);
        hideMany.setInAnimation(AnimUtils.Style.None);
    }

    protected void undo() {
        // The refresh follows the callback so the buttons show what the action changed, such as
        // redo becoming enabled after an undo.
        getParent().onUndoClicked();
        update();
    }

    protected void redo() {
        getParent().onRedoClicked();
        update();
    }

    protected void edit() {
        getParent().onEditClicked();
        update();
    }

    protected void select() {
        getParent().onSelectClicked();
        update();
    }

    protected void copy() {
        getParent().onCopyClicked();
        update();
    }

    protected void removeMany() {
        getParent().onRemoveMany();
        update();
    }

    protected void hideMany() {
        getParent().onHideMany();
        update();
    }

    protected void cut() {
        getParent().onCutClicked();
        update();
    }

    protected void selectAll() {
        getParent().onSelectAllClicked();
        update();
    }

    /**
     * Implemented by the hosting parent: the five boolean queries feed update, and the void
     * callbacks receive the button actions.
     */
    public interface EditorToolboxListener {

        boolean isEditable();

        boolean isSelectable();

        boolean hasSelection();

        boolean canUndo();

        boolean canRedo();

        void onEditClicked();

        void onSelectClicked();

        void onCopyClicked();

        void onCutClicked();

        void onUndoClicked();

        void onRedoClicked();

        void onRemoveMany();

        void onSelectAllClicked();

        void onHideMany();

    }

    public void update() {
        // Example: selectable with nothing selected shows copy, cut, removeMany and hideMany but
        // leaves them disabled; not selectable hides them along with selectAll. selectAll is only
        // shown or hidden here, never disabled.
        edit.setSelected(getParent().isEditable());
        select.setSelected(getParent().isSelectable());
        copy.setEnabled(getParent().hasSelection());
        copy.setVisibility(getParent().isSelectable() ? View.VISIBLE : View.GONE);
        cut.setEnabled(getParent().hasSelection());
        cut.setVisibility(getParent().isSelectable() ? View.VISIBLE : View.GONE);
        removeMany.setEnabled(getParent().hasSelection());
        removeMany.setVisibility(getParent().isSelectable() ? View.VISIBLE : View.GONE);
        hideMany.setEnabled(getParent().hasSelection());
        hideMany.setVisibility(getParent().isSelectable() ? View.VISIBLE : View.GONE);
        selectAll.setVisibility(getParent().isSelectable() ? View.VISIBLE : View.GONE);
        undo.setEnabled(getParent().canUndo());
        redo.setEnabled(getParent().canRedo());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up any changes the parent made while this fragment was
        // paused.
        update();
    }
}
