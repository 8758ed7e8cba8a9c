/*
 * A dialog that lists own and connected profiles from ProfileManager in a RecyclerView and makes a
 * tapped profile the current one. It serves as the adapter's data provider and refreshes the
 * adapter on resume and on each ProfileManager.ContentChanged event received through EventBus.
 */
package pl.telraria.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.ProfilesAdapter;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.ProfileManager;
import pl.telraria.model.ProfileDTO;
import pl.telraria.view.Toolbar;

public class ProfilePickerFragment extends BaseDialogFragment
    implements ProfilesAdapter.ProfilesProvider {

    protected RecyclerView recyclerView;

    protected Toolbar toolbar;

    protected ProfilesAdapter profilesAdapter;

    protected ProfileManager profileManager;
    protected AppStateController appStateController;

    protected void setup() {
        toolbar.setNavigationOnClickListener(v -> dismiss());

        // The adapter gets this fragment as its provider before it is attached to the list, so the
        // lists and isCurrent below supply its data.
        profilesAdapter.setProvider(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(profilesAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    private void update() {
        profilesAdapter.update();
    }

    @Subscribe
    public void onEvent(ProfileManager.ContentChanged changed) {
        update();
    }

    // profile provider

    @Override
    public List<ProfileDTO> getOwnProfiles() {
        return profileManager.getProfiles();
    }

    @Override
    public List<ProfileDTO> getConnectedProfiles() {
        return profileManager.getConnectedProfiles();
    }

    @Override
    public boolean isCurrent(long profileId) {
        // The check compares strings. A profile name of "42" matches profileId 42 through "" + 42,
        // while a null name means no profile is current.
        return profileManager.getProfileName() != null &&
                profileManager.getProfileName().equals("" + profileId);
    }

    @Override
    public void onProfileClicked(ProfileDTO dto) {
        profileManager.setCurrentProfile(dto.getId());

        // The dialog closes first, so that its back-stack entry is popped before the screen of
        // the new state is pushed. Listeners are notified after the switch so that they see the
        // new profile.
        removeSelf();

        appStateController.notifyChanged();
    }
}
