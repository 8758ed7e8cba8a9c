/*
 * Shows the user's profiles as one flat list in two groups, own profiles and connected profiles,
 * each preceded by a header row. update turns the provider's two lists into Item entries, and each
 * row's view type is the ordinal of its ItemType. Binding fills header titles, or fills profile
 * rows with an id prefix and an active marker from the provider. A tap on a profile row hands that
 * profile back to the provider. setProvider must be called before update and before any binding.
 */
package pl.telraria.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;

import org.androidannotations.annotations.EBean;

import java.util.List;

import pl.telraria.app.R;
import pl.telraria.model.ProfileDTO;
import pl.telraria.view.ListHeaderView;
import pl.telraria.view.ListHeaderView_;
import pl.telraria.view.ProfileItemView;
import pl.telraria.view.ProfileItemView_;
import pl.telraria.view.ViewWrapper;

/**
 * Adapter do wyświetlania listy profili
 */
@EBean
public class ProfilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ProfilesProvider provider;

    public void setProvider(ProfilesProvider provider) {
        this.provider = provider;
    }

    /**
     * Rebuilds items from scratch; a group and its header are left out when that list is empty.
     * For example, two own profiles and no connected ones give three rows: OwnHeader, then both
     * profiles.
     */
    public void update() {
        items.clear();
        if (!provider.getOwnProfiles().isEmpty()) {
            items.add(new Item(ItemType.OwnHeader, null));
            for (ProfileDTO profile : (provider.getOwnProfiles())) {
                items.add(new Item(ItemType.OwnProfile, profile));
            }
        }
        if (!provider.getConnectedProfiles().isEmpty()) {
            items.add(new Item(ItemType.ConnectedHeader, null));
            for (ProfileDTO profile : (provider.getConnectedProfiles())) {
                items.add(new Item(ItemType.ConnectedProfile, profile));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Ordinal of the private ItemType; onCreateViewHolder reverses it with values().
        return items.get(position).getItemType().ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both header kinds share ListHeaderView and both profile kinds share ProfileItemView;
        // binding tells them apart.
        switch (ItemType.values()[viewType]) {
            case OwnHeader:
            case ConnectedHeader:
                return new HeaderHolder(ListHeaderView_.build(parent.getContext(), null));
            case ConnectedProfile:
            case OwnProfile:
                return new ProfileHolder(ProfileItemView_.build(parent.getContext(), null));
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Item item = items.get(position);

        switch (item.getItemType()) {
            case OwnHeader:
                ((HeaderHolder) viewHolder).getView().setText(R.string.own_profiles_title);
                break;
            case ConnectedHeader:
                ((HeaderHolder) viewHolder).getView().setText(R.string.connected_profiles_title);
                break;
            case OwnProfile:
            case ConnectedProfile:
                ProfileHolder profileHolder = (ProfileHolder) viewHolder;
                // The profile is kept on the view so that a later tap can return it.
                profileHolder.getView().setProfile(item.getProfile());
                if (item.getItemType() == ItemType.OwnProfile) {
                    // An own profile with id 7 and title "Dom" reads "(7) Dom"; a connected one
                    // adds the client name, as in "(7) Client - Dom".
                    profileHolder.getView().setText("(" + item.getProfile().getId() + ") " + item.getProfile().getTitle());
                } else {
                    profileHolder.getView().setText("(" + item.getProfile().getId() + ") " + item.getProfile().getClientName() + " - " + item.getProfile().getTitle());
                }
                // Asked on every bind, so a change of current profile shows once the list is
                // rebound.
                profileHolder.getView().showActive(provider.isCurrent(item.profile.getId()));
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Order matters only for the ordinal round trip between getItemViewType and
     * onCreateViewHolder.
     */
    private enum ItemType {OwnHeader, ConnectedHeader, OwnProfile, ConnectedProfile,}

    public interface ProfilesProvider {
        List<ProfileDTO> getConnectedProfiles();

        List<ProfileDTO> getOwnProfiles();

        boolean isCurrent(long id);

        void onProfileClicked(ProfileDTO profile);
    }

    /**
     * One row: headers carry a null profile, and profile rows carry their ProfileDTO.
     */
    private class Item {
        private ProfilesAdapter.ItemType itemType;
        private ProfileDTO profile;

        public Item(ProfilesAdapter.ItemType itemType, ProfileDTO profile) {
            this.itemType = itemType;
            this.profile = profile;
        }

        public ProfilesAdapter.ItemType getItemType() {
            return itemType;
        }

        public ProfileDTO getProfile() {
            return profile;
        }

    }

    /**
     * Rows in display order, indexed by adapter position.
     */
    final List<Item> items = Lists.newArrayList();

    class ProfileHolder extends ViewWrapper<ProfileItemView> implements View.OnClickListener {

        public ProfileHolder(ProfileItemView itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the profile set on the view at the last bind.
            provider.onProfileClicked(getView().getProfile());
        }
    }

    class HeaderHolder extends ViewWrapper<ListHeaderView> {

        public HeaderHolder(ListHeaderView itemView) {
            super(itemView);
        }
    }

}
