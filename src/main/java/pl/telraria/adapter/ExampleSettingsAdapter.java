/*
 * Fills a settings list with fixed demo rows and binds each row's holder with hard-coded texts,
 * initial states and listeners that mostly just show developer toasts. createItems builds the rows
 * and registers the adapter on the event bus, with unregistration tied to the activity's
 * ON_DESTROY. getItemViewType and onBindViewHolder both read the row list by position. A font
 * color chosen in the color picker comes back through onEvent, is stored in color and shown by
 * rebinding. The Keyboard row's button forwards to the DialogSettingsListener supplied by the
 * owner.
 */
package pl.telraria.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.activity.DialogHandlingActivity;
import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.fragment.ColorPickerFragment_;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.Spinner;

public class ExampleSettingsAdapter
    extends ListAdapter
{

    /**
     * The class's toString() ("class pl.telraria...") plus a suffix. It serves as the picker's
     * fragment tag and as the event filter, so only the picker opened here changes this adapter's
     * color.
     */
    private static final String FONT_COLOR = ExampleSettingsAdapter.class + "font_picker_tag";

    protected MainActivity activity;
    protected ToastUtils toastUtils;
    protected EventBus bus;

    /**
     * Pixel size applied to the color button's elevation on every bind; the subclass assigns it in
     * init_.
     */
    protected int elevation;

    /**
     * Current font color; starts as red, seeds the color picker and is drawn on the TextColor
     * button.
     */
    int color = Color.RED;

    /**
     * Row model; an index here is the adapter position used by every lookup below.
     */
    final List<DsItem> items = Lists.newArrayList();
    private DialogSettingsListener dialogSettingsListener;

    /**
     * Unregisters from the bus when the activity is destroyed, so the bus stops delivering color
     * events to this adapter.
     */
    private final LifecycleEventObserver busReleaser = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
            bus.unregister(this);
        }
    };

    public void setDialogSettingsListener(DialogSettingsListener dialogSettingsListener) {
        this.dialogSettingsListener = dialogSettingsListener;
    }

    /**
     * Events with a tag other than FONT_COLOR come from other pickers and are ignored. A match
     * replaces color, and notifyDataSetChanged rebinds all rows so the TextColor button repaints
     * with the new value.
     */
    @Subscribe
    public void onEvent(final DialogHandlingActivity.OnColorSelected event) {
        if (FONT_COLOR.equals(event.getTag())) {
            toastUtils.dev("font color changed to " + event.getColor());
            this.color = event.getColor();
            notifyDataSetChanged();
        }
    }

    /**
     * Requires bus and activity to be set, since both are dereferenced before the list is built.
     * The list is cleared first, giving 16 rows: eight options, each followed by a None row that
     * binds nothing. The first DsItem argument becomes the row's view type.
     */
    protected void createItems() {
        bus.register(this);
        activity.getLifecycle().addObserver(busReleaser);

        items.clear();
        items.add(new DsItem(4, OptionType.ViewType));
        items.add(new DsItem(8, OptionType.None));
        items.add(new DsItem(3, OptionType.Delete));
        items.add(new DsItem(8, OptionType.None));
        items.add(new DsItem(14, OptionType.RepeatLimit));
        items.add(new DsItem(8, OptionType.None));
        items.add(new DsItem(11, OptionType.Keyboard));
        items.add(new DsItem(8, OptionType.None));
        items.add(new DsItem(6, OptionType.FontSize));
        items.add(new DsItem(8, OptionType.None));
        items.add(new DsItem(12, OptionType.TextColor));
        items.add(new DsItem(8, OptionType.None));
        items.add(new DsItem(10, OptionType.BackgroundColor));
        items.add(new DsItem(8, OptionType.None));
        items.add(new DsItem(13, OptionType.Height));
        items.add(new DsItem(8, OptionType.None));
    }

    /**
     * Returns the number stored in the row, not its option type; for example position 0 yields 4
     * and every odd position yields 8.
     */
    @Override
    public int getItemViewType(final int position) {
        return items.get(position).getType();
    }

    /**
     * Dispatches on the row's OptionType and casts the holder to the class that option needs; a
     * mismatched holder throws ClassCastException.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (items.get(position).getOptionType()) {
            case Header:
                ((HeaderHolder) holder).setText("Hello Header");
                break;
            case ViewType:
                final CheckboxHolder checkboxHolder = (CheckboxHolder) holder;
                checkboxHolder.getTitle().setText("Checkbox 1");
                checkboxHolder.getCheckBox().setText("Opcja 1");
                // The old listener is detached before the state is set, so restoring the state on
                // a recycled holder does not fire a listener left from an earlier bind.
                checkboxHolder.getCheckBox().setOnCheckedChangeListener(null);
                checkboxHolder.setChecked(true);
                checkboxHolder.getCheckBox().setOnCheckedChangeListener((compoundButton, checked) -> {
                    toastUtils.dev("checked " + checked);
                });
                break;
            case TextColor:
                final ColorHolder colorHolder = (ColorHolder) holder;
                colorHolder.getTitle().setText("Kolor czcionki");
                colorHolder.getButton().setColor(color);
                colorHolder.getButton().setSelected(false);
                colorHolder.getButton().setElevation(elevation);
                // The picker opens preset to the current color and carries FONT_COLOR both as its
                // own tag and as its fragment tag.
                colorHolder.getButton().setOnClickListener(v -> {
                    ColorPickerFragment_.builder()
                            .color(color)
                            .tag(FONT_COLOR)
                            .build()
                            .show(activity.getSupportFragmentManager(), FONT_COLOR);
                });
                break;
            case BackgroundColor:
                final Radio5Holder radio5Holder = (Radio5Holder) holder;
                radio5Holder.getTitle().setText("Opcja 2");
                radio5Holder.getRadio1().setText("Opcja 1");
                radio5Holder.getRadio2().setText("Opcja 2");
                radio5Holder.getRadio3().setText("Opcja 3");
                radio5Holder.getRadio4().setText("Opcja 4");
                radio5Holder.getRadio5().setText("Opcja 5");
                // Detached for the same reason as the checkbox: check(R.id.radio2) would otherwise
                // reach a listener from an earlier bind.
                radio5Holder.getRadioGroup().setOnCheckedChangeListener(null);
                radio5Holder.getRadioGroup().check(R.id.radio2);
                radio5Holder.getRadioGroup().setOnCheckedChangeListener((group, checkedId) -> {
                    toastUtils.dev("rg " + checkedId);
                });
                break;
            case FontSize:
                final Radio3Holder radio3Holder = (Radio3Holder) holder;
                radio3Holder.getTitle().setText("Opcja 2");
                radio3Holder.getRadio1().setText("Opcja 1");
                radio3Holder.getRadio2().setText("Opcja 2");
                radio3Holder.getRadio3().setText("Opcja 3");
                radio3Holder.getRadioGroup().setOnCheckedChangeListener(null);
                radio3Holder.getRadioGroup().check(R.id.radio2);
                radio3Holder.getRadioGroup().setOnCheckedChangeListener((group, checkedId) -> {
                    toastUtils.dev("rg " + checkedId);
                });
                break;
            case RepeatLimit:
                final FontPickerHolder fontPickerHolder = (FontPickerHolder) holder;
                fontPickerHolder.setOnFontSizePickerItemSelected(position1 -> {
                    toastUtils.dev("position " + position1);
                });
                fontPickerHolder.getTitle().setText("Romiar czcionki");
                fontPickerHolder.setSelection(2);
                break;
            case Height:
                final SpinnerHolder spinnerHolder = (SpinnerHolder) holder;
                spinnerHolder.getTitle().setText("Spinner");
                spinnerHolder.getCheckbox().setText("check");
                // Builds seven entries: Brak, Wymów nazwę, then Dźwięk 1 to Dźwięk 5; a new
                // adapter is made on each bind.
                final ArrayList<String> strings = new ArrayList<>();
                strings.add("Brak");
                strings.add("Wymów nazwę");
                for (int i = 0; i < 5; i++) {
                    strings.add("Dźwięk " + (i + 1));
                }
                spinnerHolder.getSpinner().setAdapter(SimpleArrayAdapter_.getInstance_(activity).setElements(strings));
                // Index 3 selects Dźwięk 2, since two fixed entries come before the numbered ones.
                spinnerHolder.getSpinner().setSelection(3);
                spinnerHolder.getSpinner().setOnItemSelectedListener(new Spinner.OnSpinnerItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        toastUtils.dev("clicked " + position + "/" + id + " " + parent.getItemAtPosition(position));
                    }
                });
                break;
            case Keyboard:
                final SliderHolder sliderHolder = (SliderHolder) holder;

                sliderHolder.getTitle().setText("Slider opcja");
                // Progress and the percent label are set separately, so both 33s must change
                // together.
                sliderHolder.getSeekBar().setProgress(33);
                sliderHolder.getText().setText(33 + "%");
                sliderHolder.getButton().setText("Test");
                // Called without a null check, so setDialogSettingsListener must have run before
                // the button is tapped.
                sliderHolder.getButton().setOnClickListener(v -> {
                    dialogSettingsListener.action();
                });

                break;
            case Delete:
                final ButtonHolder buttonHolder = (ButtonHolder) holder;
                buttonHolder.getTitle().setText("Statystyki");
                buttonHolder.getButton().setText("Pokaż statsy");
                buttonHolder.getButton().setOnClickListener(view -> {
                    toastUtils.dev("poka statsy");
                });
                break;
            case None:
                break;
            // Reached by an OptionType with no case above; the message shows the item through its
            // toString.
            default:
                throw new RuntimeException("unsupported item " + items.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    enum OptionType {
        None, Header, ViewType, FontSize, TextColor, BackgroundColor, Keyboard, Height, Delete, RepeatLimit
    }

    /**
     * Lombok supplies the getters, toString and a constructor taking type then optionType, in
     * field order.
     */
    @Getter
    @ToString
    @RequiredArgsConstructor
    public static class DsItem {
        private final int type;
        private final OptionType optionType;
    }

    /**
     * Callback for the Keyboard row's button.
     */
    public interface DialogSettingsListener {
        void action();
    }
}
