/*
 * Shows a navigation list whose rows all come from a NavigationItemsProvider. The provider
 * supplies the count and each row's kind, text, image and id, and it receives the id when a row is
 * tapped. getItemViewType turns the provider's ItemType into its ordinal, onCreateViewHolder turns
 * that number back into a layout, and onBindViewHolder fills item rows while separators keep their
 * inflated layout. setProvider must be called before the RecyclerView asks for the count or any
 * row, because every callback reads the provider.
 */
package pl.telraria.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.EBean;

import pl.telraria.app.R;

@EBean
public class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source of all row data and click handling; it stays null until setProvider is called.
     */
    protected NavigationItemsProvider provider;

    public void setProvider(NavigationItemsProvider provider) {
        this.provider = provider;
    }

    @Override
    public int getItemViewType(int position) {
        return provider.getItemType(position).ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the ItemType ordinal from getItemViewType, so values()[viewType]
        // recovers the same constant. Item rows inflate navigation_item and Separator rows inflate
        // navigation_separator.
        switch (ItemType.values()[viewType]) {
            case Item:
                return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_item, parent, false));
            case Separator:
                return new SeparatorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_separator, parent, false));
            default:
                throw new IllegalArgumentException();
        }
    }

    public enum ItemType {
        Item, Separator
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Text and image are each hidden when the provider returns null and shown again otherwise.
        // The VISIBLE branch matters because a recycled holder may still be hidden from an earlier
        // row.
        switch (ItemType.values()[provider.getItemType(position).ordinal()]) {
            case Item:
                ItemHolder holder = (ItemHolder) viewHolder;
                String text = provider.getItemText(position);
                if (text == null) {
                    holder.getText().setVisibility(View.GONE);
                } else {
                    holder.getText().setVisibility(View.VISIBLE);
                    holder.getText().setText(text);
                }
                Integer image = provider.getItemImage(position);
                if (image == null) {
                    holder.getImage().setVisibility(View.GONE);
                } else {
                    holder.getImage().setVisibility(View.VISIBLE);
                    holder.getImage().setImageResource(image);
                }
                // The id is stored on the holder so that a later tap reports the id of the row it
                // was last bound to.
                holder.setId(provider.getItemId(position));
                break;
            case Separator:
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public int getItemCount() {
        return this.provider.getItemCount();
    }

    class SeparatorHolder extends RecyclerView.ViewHolder {

        public SeparatorHolder(View itemView) {
            super(itemView);
        }

    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image;
        private final TextView text;

        public ImageView getImage() {
            return image;
        }

        public TextView getText() {
            return text;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }

        private Long id;

        public ItemHolder(View itemView) {
            super(itemView);
            // Both views are looked up by carbon ids, so the navigation_item layout must use those
            // ids.
            this.image = itemView.findViewById(carbon.R.id.image);
            this.text = itemView.findViewById(carbon.R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the id from the last bind, which is null if the provider returned null for
            // that row.
            provider.onItemClicked(id);
        }
    }

    /**
     * Every value is asked for by adapter position; getItemText and getItemImage may return null
     * to hide that part of the row.
     */
    public interface NavigationItemsProvider {
        Long getItemId(int position);

        ItemType getItemType(int position);

        String getItemText(int position);

        Integer getItemImage(int position);

        int getItemCount();

        void onItemClicked(Long id);
    }
}
