/*
 * Shows keyboard items as editable text fields in a RecyclerView whose rows can be dragged and
 * swiped, taking the data, text style and a per-row hook from a Provider. Binding gives the holder
 * its KeyboardItem, fills and styles the EditText, and then lets the provider act on the field by
 * item id. Each later edit is written straight back into that KeyboardItem by the holder's
 * TextWatcher. Pressing the IME done action hides the keyboard and posts an EditDone event on the
 * EventBus.
 */
package pl.telraria.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import junit.framework.Assert;

import pl.telraria.app.R;
import pl.telraria.model.KeyboardItem;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class KeyboardAdapter extends RecyclerView.Adapter<KeyboardAdapter.Holder> {


    protected EventBus bus;

    protected AndroidUtils androidUtils;

    protected Activity activity;

    protected ToastUtils toastUtils;

    /**
     * Enables the stable ids that getItemId takes from KeyboardItem ids; this must happen before
     * observers attach, because setHasStableIds throws after that.
     */
    protected void setup() {
        if (!hasStableIds()) setHasStableIds(true);
    }

    public interface Provider {
        KeyboardItem getKeyboardItem(int position);


        void onKeyboardItemBind(long id, EditText edit);


        float getTextSize();

        int getTextColor();
    }


    private Provider provider;

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public Provider getProvider() {
        return provider;
    }


    /**
     * The id comes from the item rather than the position, so it follows the item when rows move.
     */
    @Override
    public long getItemId(int position) {

        return getProvider().getKeyboardItem(position).getId();
    }


    class Holder extends AbstractDraggableSwipeableItemViewHolder implements TextWatcher {

        private final EditText edit;
        private KeyboardItem item;

        public EditText getEdit() {
            return edit;
        }

        public void setItem(KeyboardItem item) {
            this.item = item;
        }

        public KeyboardItem getItem() {
            return item;
        }

        public Holder(View itemView) {
            super(itemView);
            edit = itemView.findViewById(R.id.edit);
            edit.addTextChangedListener(this);
            edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the done action is consumed; other actions return false so the editor
                    // handles them as usual.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Timber.i("touched done");
                        androidUtils.hideKeyboard(edit);
                        edit.setEnabled(false);
                        edit.setEnabled(true);
                        bus.post(new EditDone());
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        @Override
        public View getSwipeableContainerView() {
            // Swipes move the text field itself.
            return edit;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Copies each change into the bound item, so the item always holds the field's current
            // text; an item must be set before the field's text changes.
            item.setText(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.keyboard_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The item is set before setText because setText triggers afterTextChanged, which would
        // otherwise copy the new text into the item this holder showed before.
        holder.setItem(getProvider().getKeyboardItem(position));
        holder.getEdit().setText(holder.getItem().getText());
        // setTextSize with a plain float takes the size in sp.
        holder.getEdit().setTextSize(provider.getTextSize());
        holder.getEdit().setTextColor(provider.getTextColor());

        // Called last so the provider sees the field with its final text and style.
        provider.onKeyboardItemBind(holder.getItem().getId(), holder.getEdit());
    }

    @Override
    public int getItemCount() {
        Assert.fail();
        return -1;
    }


    /**
     * Marker event with no fields, posted when editing ends through the done action.
     */
    public class EditDone {
    }
}
