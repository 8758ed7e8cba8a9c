/*
 * Shared base for settings sub-screens that show a vertical list in a RecyclerView. Each subclass
 * supplies its adapter through getAdapter, and setupOfSubSettingsFragment attaches it. The list is
 * redrawn on every onResume, and setupToolbar either shows a titled toolbar with back navigation
 * or hides it.
 */
package pl.telraria.fragment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pl.telraria.adapter.ListAdapter;
import pl.telraria.adapter.SettingsAdapter;
import pl.telraria.utils.ToastUtils;

public abstract class SubSettingsFragment extends BaseFragment implements SettingsAdapter.SettingsListener {

    protected ToastUtils toastUtils;

    protected RecyclerView recyclerView;
    protected Toolbar toolbar;
    protected String title;

    /**
     * Requires setupOfSubSettingsFragment to have attached an adapter first, because getAdapter()
     * on the RecyclerView is dereferenced without a check.
     */
    public void update() {
        toastUtils.dev("update settings ");
        this.recyclerView.getAdapter().notifyDataSetChanged();
    }

    protected void setupOfSubSettingsFragment() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(getAdapter());
    }


    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    protected abstract ListAdapter getAdapter();

    protected void setupToolbar() {
        if (toolbar == null) {
            return;
        }
        // The toolbar is hidden when isBig() holds or when no title was set. The title and back
        // handler are set only when it stays shown.
        if(isBig() || title == null) {
            toolbar.setVisibility(View.GONE);
            return;
        }
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(view -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
    }
}
