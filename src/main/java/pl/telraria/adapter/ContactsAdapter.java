/*
 * Lists contacts from a ContactsProvider, optionally followed by one "add" row, and sends taps
 * back to the provider. Each row's view type is chosen by its position: when showAdd is on, the
 * index equal to the contact count is the add row, and every index before it is a contact. Contact
 * holders keep the bound Contact, so a click can report it together with its current adapter
 * position. setProvider must be called before the list is laid out, because counting and typing
 * rows read the provider directly.
 */
package pl.telraria.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lombok.Getter;
import lombok.Setter;
import pl.telraria.app.R;
import pl.telraria.model.Contact;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ItemType {
        Contact,
        Add
    }

    public interface ContactsProvider {
        int getContactsCount();

        Contact getContact(int position);

        void onContactClicked(Contact contact, int adapterPosition);

        void onAddClicked();
    }

    protected ContactsProvider provider;

    public void setProvider(ContactsProvider provider) {
        this.provider = provider;
    }

    /**
     * setShowAdd only stores the flag; the count and the row types change the next time
     * RecyclerView queries them.
     */
    private boolean showAdd = true;

    public void setShowAdd(boolean showAdd) {
        this.showAdd = showAdd;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 contacts and showAdd on, positions 0 to 2 are Contact and position 3 is Add. With
        // showAdd off, getItemCount is 3, so position 3 never occurs.
        ItemType itemType = (showAdd && position == provider.getContactsCount()) ? ItemType.Add : ItemType.Contact;
        // View types are enum ordinals, which onCreateViewHolder turns back into constants by
        // indexing ItemType.values().
        return itemType.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (ItemType.values()[viewType]) {
            case Contact:
                return new ContactHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item, parent, false));
            case Add:
                return new AddHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_add, parent, false));
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position rather than read from the holder, so it matches
        // the holder created for the same showAdd value.
        switch (ItemType.values()[getItemViewType(position)]) {
            case Contact:
                ContactHolder contactHolder = (ContactHolder) holder;
                Contact contact = provider.getContact(position);
                contactHolder.setContact(contact);
                contactHolder.getTitle().setText(contact.getTitle());
                break;
            case Add:
                // The add row has nothing to bind; its click listener is set once in its holder.
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public int getItemCount() {
        // one extra trailing row for the "add" item
        return provider.getContactsCount() + (showAdd ? 1 : 0);
    }

    @Getter
    class ContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView title;

        @Setter
        private Contact contact;

        public ContactHolder(View itemView) {
            super(itemView);
            // The title is looked up by carbon's R.id.title inside the contacts_item layout.
            title = (TextView) itemView.findViewById(carbon.R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and that value is passed on unchanged.
            provider.onContactClicked(contact, getAdapterPosition());
        }
    }

    class AddHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AddHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            provider.onAddClicked();
        }
    }
}
