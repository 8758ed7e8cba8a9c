/*
 * Builds a fixed list of settings rows for a dialog and binds each row to a radio group, checkbox,
 * font picker or color button that reads and writes a shared DialogSettings object. Both the
 * settings object and the change notice come from the DialogSettingsListener. That listener must
 * be set before any row is bound or any color event arrives, because getSettings and updated
 * dereference it. Every edit changes that object in place and then calls updated(). Color changes
 * arrive later: a button opens a color picker with a tag, and the picked color comes back as an
 * OnColorSelected event on the bus, which onEvent routes by that tag. createItems runs after
 * injection: it registers on the bus, loads the value arrays from resources and fills items, and
 * unregister ends event delivery.
 */
package pl.telraria.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.activity.DialogHandlingActivity;
import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.fragment.ColorPickerFragment_;
import pl.telraria.model.DialogSettings;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.Helper;
import pl.telraria.utils.Strings;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

@EBean
public class DialogSettingsAdapter extends ListAdapter {
    /**
     * Dimension resource ids in the order the font picker indexes them. The picker's selected
     * index maps back into this array, and the stored font size is matched against each entry's dp
     * value when the row is bound.
     */
    public static final int[] FontSizes = {
            R.dimen.text_size1,
            R.dimen.text_size2,
            R.dimen.text_size3,
            R.dimen.text_size4,
            R.dimen.text_size5,
            R.dimen.text_size6,
            R.dimen.text_size7};
    /**
     * Each color picker gets its own tag. The tag is passed to the picker and used as its fragment
     * tag, and onEvent compares the returned event tag against these to decide which color to set.
     * String.valueOf on the class yields its toString, so both tags share a class-based prefix and
     * differ only in the suffix.
     */
    private static final String FONT_COLOR = String.valueOf(DialogSettingsAdapter.class) + "font_color_picker_tag";
    private static final String BACKGROUND_COLOR = String.valueOf(DialogSettingsAdapter.class) + "background_color_picker_tag";
    /**
     * Rows in display order. A row's index here is its adapter position, and indexOf searches this
     * list by option type.
     */
    final List<DsItem> items = Lists.newArrayList();
    @Bean
    protected Strings strings;
    @Bean
    protected EventBus bus;
    @RootContext
    protected MainActivity activity;
    @Bean
    protected ToastUtils toastUtils;
    /**
     * Pixel size of the elevation dimension, applied to both color buttons.
     */
    @DimensionPixelSizeRes
    protected int elevation;
    private DialogSettingsListener dialogSettingsListener;
    /**
     * Value arrays loaded in createItems. Each radio row reads them by radio index, so each array
     * needs at least as many entries as that row has radios, which is only two for AmountLimits.
     * The label arrays run parallel to ReadLimits and AmountLimits.
     */
    private int[] KeyboardSizes;
    private int[] DialogSizes;
    private int[] DeleteSizes;
    private int[] ReadLimits;
    private int[] AmountLimits;
    private String[] ReadLimitLabels;
    private String[] AmountLimitLabels;

    /**
     * Asks the listener on every call, so edits always go to whatever object the listener
     * currently returns.
     */
    private DialogSettings getSettings() {
        return dialogSettingsListener.getSettings();
    }

    public void setDialogSettingsListener(DialogSettingsListener dialogSettingsListener) {
        this.dialogSettingsListener = dialogSettingsListener;
    }

    /**
     * Handles a color chosen in either picker. The tag picks text or background color, the
     * settings are updated, and all rows are rebound so the color button shows the new value.
     * Events with any other tag are ignored.
     */
    @Subscribe
    public void onEvent(final DialogHandlingActivity.OnColorSelected event) {
        if (FONT_COLOR.equals(event.getTag())) {
            getSettings().setTextColor(event.getColor());
            updated();
            notifyDataSetChanged();
        } else if (BACKGROUND_COLOR.equals(event.getTag())) {
            getSettings().setBackgroundColor(event.getColor());
            updated();
            notifyDataSetChanged();
        }
    }

    /**
     * Call this once the adapter is no longer used, so color events stop reaching it.
     */
    public void unregister() {
        bus.unregister(this);
    }

    /**
     * Runs once injection is done. Clearing items first keeps the list from doubling if this runs
     * again.
     */
    @AfterInject
    protected void createItems() {
        bus.register(this);
        Resources resources = activity.getResources();
        KeyboardSizes = resources.getIntArray(R.array.keyboard_size);
        DialogSizes = resources.getIntArray(R.array.dialog_size);
        DeleteSizes = resources.getIntArray(R.array.delete_size);
        ReadLimits = resources.getIntArray(R.array.read_limits);
        AmountLimits = resources.getIntArray(R.array.amount_limits);
        ReadLimitLabels = resources.getStringArray(R.array.read_limit_labels);
        AmountLimitLabels = resources.getStringArray(R.array.amount_limit_labels);

        items.clear();
        // The first DsItem argument becomes the view type, so every row built with the same number
        // gets the same holder class. The cast in onBindViewHolder for that option must match the
        // holder created for that number.
        items.add(new DsItem(6, OptionType.ImageTextVisibility)); // 0
        items.add(new DsItem(8, OptionType.Separator)); // 1
        items.add(new DsItem(14, OptionType.FontSize)); //2
        items.add(new DsItem(8, OptionType.Separator)); // 3
        items.add(new DsItem(12, OptionType.TextColor)); // 4
        items.add(new DsItem(8, OptionType.Separator)); // 5
        items.add(new DsItem(12, OptionType.BackgroundColor)); // 6
        items.add(new DsItem(8, OptionType.Separator)); // 7
        items.add(new DsItem(4, OptionType.KeyboardVisibility)); // 8
        items.add(new DsItem(8, OptionType.Separator)); // 9
        items.add(new DsItem(6, OptionType.KeyboardSize)); // 10
        items.add(new DsItem(8, OptionType.Separator)); // 11
        items.add(new DsItem(10, OptionType.DialogHeight)); // 12
        items.add(new DsItem(8, OptionType.Separator)); // 13
        items.add(new DsItem(10, OptionType.DeleteSize)); // 14
        items.add(new DsItem(8, OptionType.Separator)); // 15
        items.add(new DsItem(10, OptionType.RepeatLimit)); // 16
        items.add(new DsItem(8, OptionType.Separator)); // 17
        items.add(new DsItem(15, OptionType.AmountLimit)); // 18
        items.add(new DsItem(8, OptionType.Separator)); // 19
        items.add(new DsItem(4, OptionType.ShareVisible)); // 20
        items.add(new DsItem(8, OptionType.Separator)); // 21
        items.add(new DsItem(4, OptionType.AddToHistory)); // 22
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (items.get(position).getOptionType()) {
            case ImageTextVisibility:
                ((Radio3Holder)holder).showInfo(R.string.set_dialog_elems);
                ((Radio3Holder)holder).getTitle().setText(R.string.sett_elements_being_shown);
                ((Radio3Holder)holder).getRadio1().setText(R.string.sett_show_symbols_text);
                ((Radio3Holder)holder).getRadio2().setText(R.string.sett_show_symbols);
                ((Radio3Holder)holder).getRadio3().setText(R.string.sett_show_only_text);
                ((Radio3Holder)holder).getRadioGroup().setOnCheckedChangeListener(null);
                // Both flags set selects radio1, image only selects radio2 and text only selects
                // radio3. With both flags off, radio1 is checked without changing the settings.
                if (getSettings().getShowSymbolImage() && getSettings().getShowSymbolText()) {
                    ((Radio3Holder)holder).getRadio1().setChecked(true);
                } else if (getSettings().getShowSymbolImage()) {
                    ((Radio3Holder)holder).getRadio2().setChecked(true);
                } else if (getSettings().getShowSymbolText()) {
                    ((Radio3Holder)holder).getRadio3().setChecked(true);
                } else
                    ((Radio3Holder)holder).getRadio1().setChecked(true);
                ((Radio3Holder)holder).getRadioGroup().setOnCheckedChangeListener((radioGroup, id) -> {
                    // Each radio stores one combination of the two flags, and any id outside the
                    // three radios throws.
                    switch (id) {
                        case R.id.radio1:
                            getSettings().setShowSymbolImage(true);
                            getSettings().setShowSymbolText(true);
                            break;
                        case R.id.radio2:
                            getSettings().setShowSymbolImage(true);
                            getSettings().setShowSymbolText(false);
                            break;
                        case R.id.radio3:
                            getSettings().setShowSymbolImage(false);
                            getSettings().setShowSymbolText(true);
                            break;
                        default:
                            throw new RuntimeException();
                    }
                    updated();
                });
                break;
            case Separator:
                break;
            case FontSize:
                final FontPickerHolder fontPickerHolder = (FontPickerHolder) holder;
                fontPickerHolder.showInfo(R.string.set_dialog_font_size);
                fontPickerHolder.getTitle().setText(R.string.sett_font_size);
                // The stored size is a dp value. It is compared with each FontSizes entry
                // converted to dp, and the index of the first match is selected. If nothing
                // matches, the picker's selection is left as it was.
                float value = getSettings().getFontSize();
                int i = 0;
                for (int size : FontSizes) {
                    if (Helper.isEqual(Helper.getDp(fontPickerHolder.getFlow().getResources(), size), value)) {
                        fontPickerHolder.setSelection(i);
                        break;
                    }
                    i++;
                }
                // The picker reports an index into FontSizes, which is converted to dp and stored,
                // the same unit used for matching above.
                fontPickerHolder.setOnFontSizePickerItemSelected(fontSizeIndex -> {
                    getSettings().setFontSize(Helper.getDp(fontPickerHolder.getFlow().getResources(), FontSizes[fontSizeIndex]));
                    updated();
                });
                break;
            case TextColor:
                final ColorHolder fontColorHolder = (ColorHolder) holder;
                fontColorHolder.showInfo(R.string.set_dialog_font_color);
                fontColorHolder.getTitle().setText(R.string.editor_font_color);
                // The button shows the stored color. A click opens the picker seeded with the
                // button's current color, so the picked color reaches onEvent under FONT_COLOR.
                fontColorHolder.getButton().setColor(getSettings().getTextColor());
                fontColorHolder.getButton().setSelected(false);
                fontColorHolder.getButton().setElevation(elevation);
                fontColorHolder.getButton().setOnClickListener(view12 -> ColorPickerFragment_
                        .builder()
                        .color(fontColorHolder.getButton().getColor())
                        .tag(FONT_COLOR)
                        .build()
                        .show(activity.getSupportFragmentManager(), FONT_COLOR));
                break;
            case BackgroundColor:
                final ColorHolder bkgdColorHolder = (ColorHolder) holder;
                bkgdColorHolder.showInfo(R.string.set_dialog_bkg_color);
                bkgdColorHolder.getTitle().setText(R.string.editor_background_color);
                // Same flow as the text color row, but tagged BACKGROUND_COLOR so onEvent writes
                // the background color.
                bkgdColorHolder.getButton().setColor(getSettings().getBackgroundColor());
                bkgdColorHolder.getButton().setSelected(false);
                bkgdColorHolder.getButton().setElevation(elevation);
                bkgdColorHolder.getButton().setOnClickListener(view1 -> ColorPickerFragment_
                        .builder()
                        .color(bkgdColorHolder.getButton().getColor())
                        .tag(BACKGROUND_COLOR)
                        .build()
                        .show(activity.getSupportFragmentManager(), BACKGROUND_COLOR));
                break;
            case KeyboardVisibility:
                final CheckboxHolder enableKeyboard = (CheckboxHolder) holder;
                enableKeyboard.showInfo(R.string.set_dialog_kbrd);
                enableKeyboard.getTitle().setText(R.string.settings_keyboard);
                enableKeyboard.getCheckBox().setText(R.string.sett_just_visible);
                enableKeyboard.getCheckBox().setOnCheckedChangeListener(null);
                enableKeyboard.setChecked(getSettings().getShowKeyboard());
                // Toggling the keyboard also rebinds the keyboard size row, whose title and radios
                // are enabled only while the keyboard is shown.
                enableKeyboard.getCheckBox().setOnCheckedChangeListener((compoundButton, b) -> {
                    getSettings().setShowKeyboard(b);
                    updated();
                    int pos = indexOf(OptionType.KeyboardSize);
                    Timber.i("set enable " + pos);
                    notifyItemChanged(pos);
                });
                break;
            case KeyboardSize:
                Radio3Holder kbrdSize = (Radio3Holder) holder;
                kbrdSize.showInfo(R.string.set_dialog_kbrd_size);
                kbrdSize.getTitle().setText(R.string.sett_keyboard_size);
                kbrdSize.getRadioGroup().setOnCheckedChangeListener(null);
                float keyboardSize = getSettings().getKeyboardSize();
                // When the keyboard is off, the size row is disabled rather than hidden, and the
                // stored size is kept.
                boolean enabled = getSettings().getShowKeyboard();
                kbrdSize.getTitle().setEnabled(enabled);
                i = 0;
                // Radio i takes KeyboardSizes[i] as a percentage. For example, an entry of 50 is
                // labelled through formatPercent and tagged 0.5F, and the radio is checked when
                // that fraction matches the stored size.
                for (RadioButton radioButton : kbrdSize.getRadios()) {
                    int value1 = KeyboardSizes[i++];
                    radioButton.setEnabled(enabled);
                    radioButton.setText(strings.formatPercent(value1));
                    float value2 = value1 / 100F;
                    radioButton.setChecked(Helper.isEqual(value2, keyboardSize));
                    radioButton.setTag(value2);
                }
                kbrdSize.getRadioGroup()
                        .setOnCheckedChangeListener((radioGroup, id) -> {
                            // The checked radio's Float tag is what gets stored, so tags and
                            // settings share the fraction scale.
                            getSettings().setKeyboardSize((Float) kbrdSize.getRadioGroup()
                                    .findViewById(id)
                                    .getTag());
                            updated();
                        });
                break;
            case DialogHeight:
                Radio5Holder dlogSize = (Radio5Holder) holder;
                dlogSize.showInfo(R.string.set_dialog_size);
                dlogSize.getTitle().setText(R.string.sett_dialog_window_size);
                dlogSize.getRadioGroup().setOnCheckedChangeListener(null);
                float dialogSize = getSettings().getDialogSize();
                i = 0;
                // Same percentage-to-fraction scheme as the keyboard size row, reading
                // DialogSizes.
                for (RadioButton radioButton : dlogSize.getRadios()) {
                    int value1 = DialogSizes[i++];
                    radioButton.setText(strings.formatPercent(value1));
                    float value2 = value1 / 100F;
                    radioButton.setChecked(Helper.isEqual(value2, dialogSize));
                    radioButton.setTag(value2);
                }
                dlogSize.getRadioGroup()
                        .setOnCheckedChangeListener((radioGroup, id) -> {
                            getSettings().setDialogSize((Float) dlogSize.getRadioGroup()
                                    .findViewById(id)
                                    .getTag());
                            updated();
                        });
                break;
            case DeleteSize:
                Radio5Holder delButtonSize = (Radio5Holder) holder;
                delButtonSize.showInfo(R.string.set_dialog_del_size);
                delButtonSize.getTitle().setText(R.string.sett_delete_button_size);
                delButtonSize.getRadioGroup().setOnCheckedChangeListener(null);
                float deleteSize = getSettings().getDeleteSize();
                i = 0;
                // Same percentage-to-fraction scheme, reading DeleteSizes.
                for (RadioButton radioButton : delButtonSize.getRadios()) {
                    int value1 = DeleteSizes[i++];
                    radioButton.setText(strings.formatPercent(value1));
                    float value2 = value1 / 100F;
                    radioButton.setChecked(Helper.isEqual(value2, deleteSize));
                    radioButton.setTag(value2);
                }
                delButtonSize.getRadioGroup()
                        .setOnCheckedChangeListener((radioGroup, id) -> {
                            getSettings().setDeleteSize((Float) delButtonSize.getRadioGroup()
                                    .findViewById(id)
                                    .getTag());
                            updated();
                        });
                break;
            case RepeatLimit:
                Radio5Holder readLimits = (Radio5Holder) holder;
                readLimits.showInfo(R.string.set_dialog_read_limit);
                readLimits.getTitle().setText(R.string.sett_read_dialog_limit);
                readLimits.getRadioGroup().setOnCheckedChangeListener(null);
                int readLimit = getSettings().getReadLimit();
                i = 0;
                // Read limits are whole ints compared exactly, and ReadLimitLabels supplies the
                // text at the same index. The tag is a boxed Integer, which the listener below
                // casts back.
                for (RadioButton radioButton : readLimits.getRadios()) {
                    int value1 = ReadLimits[i];
                    radioButton.setText(ReadLimitLabels[i++]);
                    radioButton.setChecked(value1 == readLimit);
                    radioButton.setTag(value1);
                }
                readLimits.getRadioGroup()
                        .setOnCheckedChangeListener((radioGroup, id) -> {
                            getSettings().setReadLimit((Integer) readLimits.getRadioGroup()
                                    .findViewById(id)
                                    .getTag());
                            updated();
                        });
                break;
            case AmountLimit:
                Radio2Holder amountLimits = (Radio2Holder) holder;
                amountLimits.showInfo(R.string.set_dialog_amount_limit);
                amountLimits.getTitle().setText(R.string.sett_read_dialog_amount_limit);
                amountLimits.getRadioGroup().setOnCheckedChangeListener(null);
                int amountLimit = getSettings().getAmountLimit();
                i = 0;
                // i is advanced while the label is read, so the first radio uses index 0 and the
                // second uses index 1. After the second radio i equals 2 and the loop exits.
                for (RadioButton radioButton : amountLimits.getRadios()) {
                    int value1 = AmountLimits[i];
                    radioButton.setText(AmountLimitLabels[i++]);
                    radioButton.setChecked(value1 == amountLimit);
                    radioButton.setTag(value1);
                    // only the first two options are shown
                    if (i == 2)
                        break;
                }
                amountLimits.getRadioGroup()
                        .setOnCheckedChangeListener((radioGroup, id) -> {
                            getSettings().setAmountLimit((Integer) amountLimits.getRadioGroup()
                                    .findViewById(id)
                                    .getTag());
                            updated();
                        });
                break;
            case ShareVisible:
                final CheckboxHolder gotoSharing = (CheckboxHolder) holder;
                gotoSharing.showInfo(R.string.set_dialog_share);
                gotoSharing.getTitle().setText(R.string.sett_button_share);
                gotoSharing.getCheckBox().setText(R.string.sett_just_visible);
                gotoSharing.getCheckBox().setOnCheckedChangeListener(null);
                gotoSharing.setChecked(getSettings().getShowShare());
                gotoSharing.getCheckBox().setOnCheckedChangeListener((compoundButton, b) -> {
                    getSettings().setShowShare(b);
                    updated();
                });
                break;
            case AddToHistory:
                final CheckboxHolder markHistoryCheckbox = (CheckboxHolder) holder;
                markHistoryCheckbox.showInfo(R.string.set_dialog_addtohistory);
                markHistoryCheckbox.getTitle().setText(R.string.sett_save_history);
                markHistoryCheckbox.getCheckBox().setText(R.string.sett_save_history_checkbox);
                markHistoryCheckbox.getCheckBox().setOnCheckedChangeListener(null);
                markHistoryCheckbox.setChecked(getSettings().getSaveHistory());
                markHistoryCheckbox.getCheckBox().setOnCheckedChangeListener((compoundButton, b) -> {
                    getSettings().setSaveHistory(b);
                    updated();
                });
                break;
            // Separators have their own case, so only an option type with no case of its own
            // reaches here.
            default:
                throw new RuntimeException("unsupported item " + items.get(position));
        }
    }

    /**
     * Position of the first row with that option type, or -1 if there is none, as
     * Iterables.indexOf returns.
     */
    private int indexOf(OptionType type) {
        return Iterables.indexOf(items, d -> d.getOptionType() == type);
    }

    /**
     * Called after every settings edit so the listener can act on it.
     */
    private void updated() {
        dialogSettingsListener.onSettingsChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Separator rows bind nothing, and each other constant has exactly one case in
     * onBindViewHolder.
     */
    enum OptionType {
        Separator,
        ImageTextVisibility,
        FontSize,
        TextColor,
        BackgroundColor,
        KeyboardVisibility, // enabled
        KeyboardSize, // size
        DialogHeight, // height of dialog
        DeleteSize, // size of delete button
        RepeatLimit, // repeat limit
        AmountLimit, // amount limit
        ShareVisible, // visible
        AddToHistory
    }

    /**
     * Supplies the live settings object the rows edit, and is told after each edit.
     */
    public interface DialogSettingsListener {
        DialogSettings getSettings();

        void onSettingsChanged();
    }

    /**
     * One row: its view type and the option it edits. ToString supplies the text of the
     * unsupported-item error.
     */
    @Getter
    @ToString
    @AllArgsConstructor
    public static class DsItem {
        private final int type;
        private final OptionType optionType;
    }
}
