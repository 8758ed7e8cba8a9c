/*
 * Settings section with a single row: a button that asks the StatsSettingsListener to show
 * statistics. createItems adds that row with view type 3, and onBindViewHolder casts its holder to
 * ButtonHolder, sets the title and label and routes clicks to the listener. A Separator kind
 * exists in the enum, but createItems adds none.
 */
package pl.telraria.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;

import java.util.List;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;

public class StatsSettingsAdapter extends ListAdapter {

    enum OptionType {
        Separator,
        Show
    }


    public interface StatsSettingsListener {
        void showStats();
    }

    protected MainActivity activity;

    private StatsSettingsListener listener;

    public void setListener(StatsSettingsListener listener) {
        this.listener = listener;
    }

    protected void createItems() {
        items.clear();
        items.add(new DsItem(3, OptionType.Show));
    }

    public static class DsItem {
        private final int type;
        private final OptionType optionType;

        public DsItem(int type, OptionType optionType) {
            this.type = type;
            this.optionType = optionType;
        }

        @Override
        public String toString() {
            return "StatsSettingsAdapter.DsItem(type=" + this.getType() + ", optionType=" + this.getOptionType() + ")";
        }

        public int getType() {
            return type;
        }

        public OptionType getOptionType() {
            return optionType;
        }
    }

    /**
     * Rows by position; getItemCount and getItemViewType read it directly.
     */
    final List<DsItem> items = Lists.newArrayList();

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (items.get(position).getOptionType()) {
            case Separator:
                break;
            case Show:
                ButtonHolder buttonHolder = (ButtonHolder) holder;
                buttonHolder.getTitle().setText(R.string.sett_history);
                buttonHolder.getButton().setText(R.string.sett_show);
                // The listener is read at click time, so it must be set before the user taps, not
                // necessarily before binding.
                buttonHolder.getButton().setOnClickListener(v -> listener.showStats());
                break;
            default:
                // Both enum kinds have cases, so this fires only for a kind added without one.
                throw new RuntimeException("unsupported item " + items.get(position));
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

}
