/*
 * Builds the application's navigation drawer from a fixed list of Item entries: a header with the
 * user name, screen links, a scan-mode toggle, a separator and action entries. The profile picker
 * is added only when more than one profile exists. Each entry maps to one of three view types
 * (header, menu item or separator), and binding marks the entry that matches the Provider's UI
 * state as selected. A tap on a menu item is passed to the hosting MainActivity and then closes
 * the drawer. The items list is the shared state: update rebuilds it, and the bind and click paths
 * read it by position.
 */
package pl.telraria.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.ImageView;
import carbon.widget.TextView;

import com.google.common.collect.Lists;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.List;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.ProfileManager;
import pl.telraria.manager.ScanModeManager;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.Strings;
import pl.telraria.utils.ToastUtils;

/**
 * Adapter do wyświetlania ekranu menu nawigacyjnego aplikacji
 */
@EBean
public class NavigationDrawerAdapter extends ListAdapter {

    /**
     * View type codes returned by getItemViewType; any other code that reaches onCreateViewHolder
     * is passed on to ListAdapter.
     */
    protected static final int TYPE_MENU_HEADER = 5000;
    protected static final int TYPE_MENU_ITEM = 5001;
    protected static final int TYPE_MENU_SEPARATOR = 5002;

    /**
     * Tint for the selected entry's icon; inactiveIconColor is used for every other entry. Both
     * are set by NavigationDrawerAdapter_ from the white and grey colour resources.
     */
    protected int activeIconColor;

    protected int inactiveIconColor;

    /**
     * Must be a MainActivity, since getMainActivity casts it.
     */
    @RootContext
    protected Activity activity;
    /**
     * Manager profili
     */
    @Bean
    protected ProfileManager profileManager;
    @Bean
    protected EventBus bus;
    /**
     * Narzędzie do wyświetlania informacji w postaci toast
     */
    @Bean
    protected ToastUtils toastUtils;
    @Bean
    protected AppStateController appStateController;
    @Bean
    protected ScanModeManager scanModeManager;
    @Bean
    protected Strings strings;

    /**
     * Entries in display order; a position in this list is the adapter position.
     */
    final List<Item> items = Lists.newArrayList();
    /**
     * Optional. Without it the header name is not set and no entry counts as current.
     */
    private Provider provider;

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    /**
     * Runs once the beans are injected, because update reads profileManager.
     */
    @AfterInject
    protected void setup() {
        update();
    }

    /**
     * Clears and refills the list, then asks the RecyclerView to rebind everything. With one
     * profile the drawer has 8 entries; with two or more, ProfilePicker is appended as the 9th.
     */
    public void update() {
        items.clear();

        items.add(Item.Header);
        items.add(Item.Board);
        items.add(Item.Editor);
        items.add(Item.Settings);
        items.add(Item.ScanState);
        items.add(Item.Separator);
        items.add(Item.Sync);
        items.add(Item.RegisterProduct);
        if (profileManager.countProfiles() > 1) {
            items.add(Item.ProfilePicker);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Header gets its own type, both separator kinds share one layout, and every other entry
        // uses the menu item layout.
        switch (items.get(position)) {
            case Header:
                return TYPE_MENU_HEADER;
            case DevSeparator:
            case Separator:
                return TYPE_MENU_SEPARATOR;
            default:
                return TYPE_MENU_ITEM;
        }
    }

    /**
     * Throws ClassCastException if the root context is any other kind of Activity.
     */
    private MainActivity getMainActivity() {
        return (MainActivity) this.activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_MENU_HEADER: {
                return new MenuHeaderHolder(inflate(parent, R.layout.menu_header));
            }
            case TYPE_MENU_ITEM:
                return new MenuItemHolder(inflate(parent, R.layout.menu_item));
            case TYPE_MENU_SEPARATOR:
                return new SeparatorHolder(inflate(parent, R.layout.menu_separator));
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read once per bind. With no provider the state is Other, which matches none of the
        // highlighted entries.
        MainActivity.UiState state = provider == null ? MainActivity.UiState.Other : provider.getCurrentUiState();

        Item item = items.get(position);
        switch (item) {
            case Header:
                if (provider != null) {
                    ((MenuHeaderHolder) holder).getUserName().setText(provider.getUserName());
                }
                break;
            case Separator:
                // Separator and DevSeparator share SeparatorHolder, so each sets the label's
                // visibility explicitly to undo whatever a recycled holder last showed.
                SeparatorHolder separatorHolder = (SeparatorHolder) holder;
                separatorHolder.getText().setVisibility(View.GONE);
                break;
            case DevSeparator:
                separatorHolder = (SeparatorHolder) holder;
                separatorHolder.getText().setVisibility(View.VISIBLE);
                separatorHolder.getText().setText("Testowe");
                break;
            case Board:
                setItem(holder, R.string.menu_title_board, R.drawable.ic_board_24, item, state == MainActivity.UiState.Board);
                break;
            case Editor:
                setItem(holder, R.string.menu_title_editor, R.drawable.ic_edit_24, item, state == MainActivity.UiState.Editor);
                break;
            case Settings:
                setItem(holder, R.string.menu_title_settings, R.drawable.ic_settings_24, item, state == MainActivity.UiState.Settings);
                break;
            case ScanState:
                // Label and icon show the action a tap will take: while scan mode is enabled, the
                // entry offers to turn it off. The entry is shown as selected when the UI state is
                // Unsel.
                if (scanModeManager.isEnabled()) {
                    setItem(holder, R.string.menu_title_scan_off, R.drawable.ic_scan_off_24, item, state == MainActivity.UiState.Unsel);
                } else {
                    setItem(holder, R.string.menu_title_scan_on, R.drawable.ic_scan_on_24, item, state == MainActivity.UiState.Unsel);
                }
                break;
            case Sync:
                // Sync, RegisterProduct and ProfilePicker open actions rather than screens, so
                // they are never shown as selected.
                setItem(holder, R.string.menu_title_sync, R.drawable.ic_sync_24, item, false);
                break;
            case RegisterProduct:
                setItem(holder, R.string.menu_title_register_product, R.drawable.ic_check_24, item, false);
                break;
            case ProfilePicker:
                setItem(holder, R.string.menu_title_profile, R.drawable.ic_profile_24, item, false);
                break;
            default:
                throw new IllegalArgumentException("unsupported view type");
        }
    }

    /**
     * Fills a MenuItemHolder. The title resource sets both the text and, through strings, the
     * content description. The flag b selects the text and background and picks the active or
     * inactive icon tint. The item is stored so that onClick knows which entry was tapped.
     */
    private void setItem(RecyclerView.ViewHolder holder, int menu_title_settings, int ic_action_settings, Item settings, boolean b) {
        MenuItemHolder settingsHolder = (MenuItemHolder) holder;
        settingsHolder.item = settings;

        settingsHolder.icon.setImageResource(ic_action_settings);
        settingsHolder.text.setText(menu_title_settings);

        settingsHolder.text.setSelected(b);
        settingsHolder.icon.setTint(b ? activeIconColor : inactiveIconColor);
        settingsHolder.background.setSelected(b);
        settingsHolder.getView().setContentDescription(strings.get(menu_title_settings));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface Provider {
        String getUserName();

        MainActivity.UiState getCurrentUiState();
    }

    /**
     * Declaration order here does not affect display order, which update sets.
     */
    enum Item {Header, Board, Editor, Settings, Separator, ScanState, DevSeparator, Sync, RegisterProduct, ProfilePicker,}

    class MenuHeaderHolder extends ListItemHolder {

        private final TextView userName;

        public TextView getUserName() {
            return userName;
        }

        public MenuHeaderHolder(View itemView) {
            super(itemView);
            this.userName = itemView.findViewById(R.id.user_name);
        }

    }

    class MenuItemHolder extends ListItemHolder implements View.OnClickListener {

        private final TextView text;
        private final ImageView icon;
        private final View background;

        /**
         * Set by setItem on every bind; onClick switches on it.
         */
        private NavigationDrawerAdapter.Item item;

        public View getView() {
            return view;
        }

        private final View view;

        public MenuItemHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.text = itemView.findViewById(carbon.R.id.text);
            this.icon = itemView.findViewById(carbon.R.id.icon);
            this.background = itemView.findViewById(carbon.R.id.background);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Header and separators never get a MenuItemHolder, so only the listed entries reach
            // this switch.
            switch (item) {
                case Board:
                    getMainActivity().showBoardFragment();
                    break;
                case Editor:
                    getMainActivity().showBoardEditorFragment();
                    break;
                case Settings:
                    getMainActivity().showSettingsFragment();
                    break;
                case ScanState:
                    // Enabling goes through MainActivity.enableScanMode, while disabling switches
                    // the manager off directly. The notifyDataSetChanged that follows rebinds the
                    // entry so its label and icon flip.
                    if (!scanModeManager.isEnabled()) {
                        getMainActivity().enableScanMode();
                    } else {
                        scanModeManager.setEnabled(false);
                    }
                    notifyDataSetChanged();
                    break;
                case Sync:
                    getMainActivity().showSync();
                    break;
                case RegisterProduct:
                    getMainActivity().showRegisterProductRationale();
                    break;
                case ProfilePicker:
                    getMainActivity().showProfilePicker();
                    break;
                default:
                    throw new IllegalArgumentException("unsupported view type");
            }

            // Reached after every handled entry, so any tap closes the drawer.
            getMainActivity().closeNavigationDrawer();
        }
    }

    class SeparatorHolder extends RecyclerView.ViewHolder {

        private TextView text;

        public TextView getText() {
            return text;
        }

        public SeparatorHolder(View itemView) {
            super(itemView);
            // The menu_separator layout must contain a view with this carbon id, since both
            // separator cases set its visibility.
            text = itemView.findViewById(carbon.R.id.text);
        }
    }
}
