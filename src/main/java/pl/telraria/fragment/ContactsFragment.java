/*
 * Dialog fragment that lists contacts in a RecyclerView and serves as the adapter's provider,
 * forwarding count and item lookups to ContactsManager. It refreshes the whole list on resume and
 * on each DataChanged event. Its fields are filled and setup is called by ContactsFragment_.
 */
package pl.telraria.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.ContactsAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.ContactsManager;
import pl.telraria.model.Contact;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.Toolbar;

public class ContactsFragment extends BaseDialogFragment implements ContactsAdapter.ContactsProvider {

    protected ContactsManager contactsManager;
    protected ToastUtils toastUtils;
    protected ContactsAdapter contactsAdapter;

    protected Toolbar toolbar;
    protected RecyclerView recyclerView;

    @Subscribe
    public void onEvent(ContactsManager.DataChanged e) {
        update();
    }

    protected void setup() {
        toolbar.setNavigationOnClickListener(v -> dismiss());
        toolbar.setTitle(R.string.contacts);
        // The provider is set before the adapter is attached, so from then on the adapter asks
        // this fragment for its count and items.
        contactsAdapter.setProvider(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(contactsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    private void update() {
        // A full refresh makes the adapter re-read getContactsCount and rebind every visible row.
        contactsAdapter.notifyDataSetChanged();
    }

    @Override
    public int getContactsCount() {
        return contactsManager.countContacts();
    }

    @Override
    public Contact getContact(int position) {
        return contactsManager.getContact(position);
    }

    @Override
    public void onAddClicked() {
        toastUtils.dev("added");
    }

    @Override
    public void onContactClicked(Contact contact, int position) {
        toastUtils.dev("clicked " + position + " " +  contact.getTitle());
    }
}
