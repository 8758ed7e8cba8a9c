package pl.telraria.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pl.telraria.activity.MainActivity;
import pl.telraria.adapter.NavigationDrawerAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.PreferencesManager_;

/**
 * The navigation drawer: the user's name and the menu items of NavigationDrawerAdapter, with the
 * item of the current screen marked.
 */
public class NavigationFragment extends BaseFragment implements NavigationDrawerAdapter.Provider {

    protected RecyclerView recyclerView;

    protected NavigationDrawerAdapter adapter;

    protected PreferencesManager_ preferencesManager;

    /**
     * Requires recyclerView to be bound.
     */
    protected void setup() {
        adapter.setProvider(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds the menu, for example after the screen or the profile count changed.
     */
    public void update() {
        if (adapter == null) {
            return;
        }
        adapter.update();
    }

    @Override
    public String getUserName() {
        return preferencesManager.displayName().getOr(getString(R.string.unregistered_license));
    }

    @Override
    public MainActivity.UiState getCurrentUiState() {
        return getMainActivity().getUiState();
    }
}
