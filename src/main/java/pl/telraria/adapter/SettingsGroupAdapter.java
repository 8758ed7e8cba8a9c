/*
 * Shows a fixed list of settings sections as RecyclerView rows, each with an icon and a localized
 * title, and reports clicks and selection through a SettingsListener supplied by the host. update
 * rebuilds the row list from scratch and notifies the view. It runs once at setup and must be
 * called again after setGreenMode for the extra rows to appear or vanish. Binding asks the
 * listener whether a row is selected, and a tap passes the row's ItemType back to the same
 * listener.
 */
package pl.telraria.adapter;

import static pl.telraria.adapter.SettingsGroupAdapter.ItemType.*;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.List;

import pl.telraria.app.R;
import pl.telraria.utils.Strings;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

@EBean
public class SettingsGroupAdapter
    extends RecyclerView.Adapter
{

    @RootContext
    protected Activity activity;
    @RootContext
    protected Context context;
    @Bean
    protected ToastUtils toastUtils;
    @Bean
    protected Strings strings;

    /**
     * Row model in display order; only update changes it.
     */
    private final List<Item> items = Lists.newArrayList();
    /**
     * When true, update appends three extra rows after the nine standard ones, giving 12 rows
     * instead of 9.
     */
    protected boolean greenMode = false;
    private SettingsListener settingsListener;

    @AfterInject
    protected void setup() {
        update();
    }

    /**
     * Clearing first keeps repeated calls from duplicating rows. Titles come from the activity's
     * string resources, so activity must already be set. Display order follows the add calls, not
     * the enum, so Keyboard and Grammar appear before Stats here.
     */
    public void update() {
        items.clear();

        items.add(new Item(Scan, R.drawable.ic_packets_24, activity.getString(R.string.settings_scan)));
        items.add(new Item(Speech, R.drawable.ic_packets_24, activity.getString(R.string.settings_speech)));
        items.add(new Item(Dialog, R.drawable.ic_packets_24, activity.getString(R.string.settings_dialog)));
        items.add(new Item(Board, R.drawable.ic_packets_24, activity.getString(R.string.settings_board)));
        items.add(new Item(Security, R.drawable.ic_packets_24, activity.getString(R.string.settings_security)));
        items.add(new Item(Keyboard, R.drawable.ic_packets_24, activity.getString(R.string.settings_keyboard)));
        items.add(new Item(Grammar, R.drawable.ic_packets_24, activity.getString(R.string.settings_grammar)));
        items.add(new Item(Stats, R.drawable.ic_packets_24, activity.getString(R.string.settings_stats)));
        items.add(new Item(About, R.drawable.ic_packets_24, activity.getString(R.string.settings_about)));

        if (isGreenMode()) {
            items.add(new Item(GM_Grammar, R.drawable.ic_settings_24, "GM: Gramatyka"));
            items.add(new Item(GM_Info, R.drawable.ic_settings_24, "GM: Informacje"));
            items.add(new Item(GM_Speech, R.drawable.ic_settings_24, "GM: Wymowa"));
        }

        // A full refresh is used because the row count can change between 9 and 12.
        notifyDataSetChanged();
    }

    public void setSettingsListener(SettingsListener settingsListener) {
        this.settingsListener = settingsListener;
    }

    public boolean isGreenMode() {
        return greenMode;
    }

    /**
     * Only stores the flag; the rows change on the next update call.
     */
    public void setGreenMode(boolean greenMode) {
        this.greenMode = greenMode;
    }

    /**
     * Implemented by the host: isSelected is asked once per bind, and itemClicked once per tap.
     */
    public interface SettingsListener {
        void itemClicked(ItemType itemType);
        boolean isSelected(ItemType type);
    }
    public enum ItemType {
        Scan,
        Speech,
        Dialog,
        Board,
        Security,
        Stats,
        Keyboard,
        Grammar,
        About,
        GM_Grammar,
        GM_Info,
        GM_Speech
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int position) {
        return new ItemHolder(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_group, parent, false));
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ItemHolder holder = (ItemHolder) viewHolder;
        final Item item = items.get(position);
        holder.setItem(item);
        holder.getIcon().setImageResource(item.getIcon());
        holder.getText().setText(item.getTitle());
        // Expects setSettingsListener to have been called before the first bind. The answer drives
        // the background's selected state, so a changed selection shows only after the row is
        // bound again, for example through update.
        boolean selected = settingsListener.isSelected(item.getType());
        Timber.d("item of type " + item.getType() + " -> " + selected);
        holder.itemBackground.setSelected(selected);
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views and the Item last bound to it. Because holders are recycled, a tap
     * reports the type of the row currently shown.
     */
    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View itemBackground;
        private final TextView text;
            private ImageView icon;
            private Item item;

            public void setItem(Item item) {
                this.item = item;
            }

            public Item getItem() {
                return item;
            }

            public TextView getText() {
                return text;
            }

            public ImageView getIcon() {
                return icon;
            }

            public View getItemBackground() {
                return itemBackground;
            }

            public ItemHolder(View view) {
                super(view);
                itemBackground = view.findViewById(R.id.item_background);
                // Text and icon ids come from the carbon library's resources while the background
                // id is the app's own, so the settings_group layout is expected to contain all
                // three.
                text = (TextView)view.findViewById(carbon.R.id.text);
                icon = (ImageView)view.findViewById(carbon.R.id.icon);
                view.setOnClickListener(this);

            }

        @Override
        public void onClick(final View view) {
            settingsListener.itemClicked(item.getType());
        }
    }

    class Item {
        private final ItemType type;
        private final int icon;
        private final String title;

        public Item(ItemType type,
            int icon,
            String title) {

            this.type = type;
            this.icon = icon;
            this.title = title;
        }

        public ItemType getType() {
            return type;
        }

        public int getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }
}
