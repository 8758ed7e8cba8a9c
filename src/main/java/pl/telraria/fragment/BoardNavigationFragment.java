/*
 * Shows a horizontal breadcrumb bar: a home icon followed by a separator and a titled entry for
 * each path level that a parent NavigationProvider reports. update() rebuilds the private items
 * list and notifies the adapter, which reads the entries back by position through the
 * NavigationItemsProvider methods. Clicks return an entry's id: null goes home and any other id
 * navigates to that level. The bar is rebuilt on setup, on resume and on each symbol configuration
 * change, and update() does nothing while there is no view.
 */
package pl.telraria.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.animation.AnimUtils;
import carbon.widget.ImageView;

import com.google.common.collect.Lists;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.NavigationAdapter;
import pl.telraria.app.R;
import pl.telraria.decorator.ItemSpaceGrid;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SymbolConfigurationProvider;
import pl.telraria.utils.ToastUtils;

public class BoardNavigationFragment extends BaseFragment implements NavigationAdapter.NavigationItemsProvider {
    protected ImageView searchInBoard;
    protected RecyclerView recyclerView;

    protected NavigationAdapter adapter;

    protected ItemSpaceGrid itemSpaceGrid;

    protected SettingsManager settingsManager;
    protected ToastUtils toastUtils;
    protected SymbolConfigurationProvider symbolConfigurationProvider;


    /**
     * Read by the adapter callbacks through their position argument, so it must be rebuilt before
     * notifyDataSetChanged or positions would point at stale entries.
     */
    private final List<NaviItem> items = Lists.newArrayList();
    protected boolean searchVisible = false;

    /**
     * The parent is looked up on every call, not cached, so each provider call in update() repeats
     * the search.
     */
    protected NavigationProvider getProvider() {
        return findParent(BoardNavigationFragment.NavigationProvider.class);
    }

    protected void searchInBoard() {
        getProvider().onSearchClicked();
    }

    /**
     * Needs the bound views and the injected adapter and settings. A hidden search icon is
     * INVISIBLE rather than GONE, so it still keeps its space in the bar.
     */
    protected void setup() {
        searchInBoard.setOutAnimation(AnimUtils.Style.None);
        searchInBoard.setInAnimation(AnimUtils.Style.None);
        searchInBoard.setVisibility(settingsManager.getBoardSettings().getShowSearchSymbol() ? View.VISIBLE : View.INVISIBLE);
        adapter.setProvider(this);


        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);


        update();

    }

    public void update() {
        if (getView() == null) {
            return;
        }

        // The background is set on every rebuild, so a configuration change also recolours the
        // bar.
        getView().setBackgroundColor(getBackgroundColor());

        // Rebuilt from scratch; with two path levels the list becomes home, separator, level 0,
        // separator, level 1, five items in all.
        items.clear();

        // The home entry has an icon, no text and a null id; onItemClicked reads that null id as
        // "go home".
        items.add(NaviItem.makeItem(R.drawable.ic_home_36, null));
        // The level count is read again on each pass, so the list follows the provider's state at
        // the moment of the rebuild.
        for (int i = 0; i < getProvider().getPathLevelCount(); i++) {
            items.add(NaviItem.Separator);
            items.add(NaviItem.makeItem(getProvider().getPathLevelTitle(i), getProvider().getPathLevelId(i)));
        }

        adapter.notifyDataSetChanged();


    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public NavigationAdapter.ItemType getItemType(int position) {
        // Position must lie within the items list; the adapter is expected to stay within
        // getItemCount().
        return items.get(position).isSeparator() ? NavigationAdapter.ItemType.Separator : NavigationAdapter.ItemType.Item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public String getItemText(int position) {
        return items.get(position).getText();
    }

    @Override
    public Integer getItemImage(int position) {
        return items.get(position).getImageResId();
    }

    @Override
    public void onItemClicked(final Long id) {
        // A level whose provider id is null also lands here and goes home, because only the id
        // decides; a non-null id is unboxed for navigateTo.
        if (id == null) {
            getProvider().navigateHome();
        } else {
            getProvider().navigateTo(id);
        }
    }

    @Override
    public Long getItemId(int position) {
        return items.get(position).getId();
    }

    @Subscribe
    public void onEvent(SymbolConfigurationProvider.Changed changed) {
        update();
    }

    protected int getBackgroundColor() {
        return symbolConfigurationProvider.getBackgroundColor();
    }


    /**
     * Separator is one shared instance with all data fields null, so isSeparator() is the only way
     * to tell it apart from other entries.
     */
    static private class NaviItem {
        public static NaviItem Separator = new NaviItem(true, null, null, null);

        private boolean separator;
        private String text;
        private Integer imageResId;
        private Long id;

        private NaviItem(boolean separator, String text, Integer imageResId, Long id) {
            this.separator = separator;
            this.text = text;
            this.imageResId = imageResId;
            this.id = id;
        }

        public boolean isSeparator() {
            return separator;
        }

        public String getText() {
            return text;
        }

        public Integer getImageResId() {
            return imageResId;
        }


        public Long getId() {
            return id;
        }

        public static NaviItem makeItem(final String text, final Integer imageResId, final Long id) {
            return new NaviItem(false, text, imageResId, id);
        }

        public static NaviItem makeItem(final String text, final Long id) {
            return new NaviItem(false, text, null, id);
        }

        public static NaviItem makeItem(final Integer imageResId, final Long id) {
            return new NaviItem(false, null, imageResId, id);
        }
    }

    /**
     * Path levels are indexed from 0 to getPathLevelCount() minus one. The breadcrumb calls title
     * and id once per level on each rebuild.
     */
    public interface NavigationProvider {
        int getPathLevelCount();

        String getPathLevelTitle(int level);

        Long getPathLevelId(int level);


        void navigateHome();

        void navigateTo(long id);

        void onSearchClicked();
    }

}
