/*
 * Drives a RecyclerView list of board display settings. createItems fills an ordered list of rows,
 * each pairing a view type with an option. getItemViewType and getItemCount read that list, and
 * onBindViewHolder casts each holder, fills it from the live BoardSettings and attaches listeners
 * that write edits straight back. Every edit then calls onSettingsChanged on the
 * BoardSettingsListener, which must be set before any row is bound. The background colour is
 * chosen in a picker dialog whose result comes back as a bus event, so setup must have registered
 * the adapter by the time the picker reports.
 */
package pl.telraria.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.activity.DialogHandlingActivity;
import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.fragment.ColorPickerFragment_;
import pl.telraria.model.BoardSettings;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.Helper;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.Spinner;

/**
 * AndroidAnnotations generates a subclass of this bean that injects the root-context activity and
 * the EventBus bean.
 */
@EBean
public class BoardSettingsAdapter extends ListAdapter {
    /**
     * The same tag is given to the colour picker and checked in onEvent, so colour results from
     * pickers opened with other tags are ignored; Class.toString puts the text "class " plus the
     * full class name in front.
     */
    private static final String BACKGROUND_COLOR = String.valueOf(BoardSettingsAdapter.class) + "background_color_picker_tag";
    /**
     * While this stays false, createItems adds only the ColumnsPort row, and the ColumnsLand case
     * in onBindViewHolder is never reached.
     */
    public static final boolean splitColumnsSettings = false;
    /**
     * Request code sent with the storage permission request from the PDF export row; nothing in
     * this class reads the permission result.
     */
    private static final int WRITE_PERM_REQ_CODE = 4004;

    /**
     * Selects the binding branch in onBindViewHolder; it is separate from the integer view type,
     * which several options share.
     */
    enum OptionType {
        Separator,
        ImageTextVisibility,
        TextAboveSymbol,

        FontSize,

        ColumnsPort,
        ColumnsLand,

        BackOptions,
        HomeOptions,

        Padding,
        BackgroundColor,
        Delay,

        TextMod, ReactOnTouch,

        FixedButtons, SearchVisible,

        ExportToPDF,

        PacketsReset
    }

    /**
     * getSettings returns the object that the rows edit in place, and onSettingsChanged is called
     * after every single edit.
     */
    public interface BoardSettingsListener {
        BoardSettings getSettings();
        void onSettingsChanged();
    }

    @RootContext
    protected MainActivity activity;
    @Bean
    protected EventBus bus;
    /**
     * Applied to the colour button in the BackgroundColor row; this class reads it but never
     * assigns it.
     */
    protected int elevation;
    /**
     * getSettings and updated dereference this field without a null check, so binding a row or
     * receiving a colour event before setBoardSettingsListener fails.
     */
    private BoardSettingsListener boardSettingsListener;


    /**
     * Immutable row descriptor: type is the RecyclerView view type, and optionType picks the
     * binding code.
     */
    public static class DsItem {
        private final int type;
        private final OptionType optionType;

        public DsItem(int type, OptionType optionType){
            this.type = type;
            this.optionType = optionType;
        }

        @Override
        public String toString() {
            return "BoardSettingsAdapter.DsItem(type=" + this.getType() + ", optionType=" + this.getOptionType() + ")";
        }

        public int getType() {
            return this.type;
        }

        public OptionType getOptionType() {
            return this.optionType;
        }
    }

    /**
     * Registration lets onEvent receive colour picker results; unregister removes it, and the two
     * calls should be paired over the adapter's lifetime.
     */
    protected void setup() {
        this.bus.register(this);
    }

    public void unregister() {
        bus.unregister(this);
    }

    /**
     * Position in this list is the adapter position, so its order is the on-screen order of the
     * rows.
     */
    final List<DsItem> items = Lists.newArrayList();

    private BoardSettings getSettings(){
        return this.boardSettingsListener.getSettings();
    }

    public void setBoardSettingsListener(BoardSettingsListener boardSettingsListener) {
        this.boardSettingsListener = boardSettingsListener;
    }

    /**
     * Handles colour picker results by tag. It stores the colour, notifies the listener and then
     * rebinds every row, so the colour button shows the new value.
     */
    @Subscribe
    public void onEvent(DialogHandlingActivity.OnColorSelected result){
        if(BACKGROUND_COLOR.equals(result.getTag())){
            getSettings().setBackgroundColor(result.getColor());
            updated();
            this.notifyDataSetChanged();
        }
    }

    // The first DsItem argument is the view type handed to getItemViewType.
    protected void createItems() {
        // Clearing first means a repeat call rebuilds the list instead of appending a second copy.
        this.items.clear();
        // Each view type is always cast to one holder class: 6 to Radio3Holder, 15 to
        // Radio2Holder, 14 to FontPickerHolder, 13 to SpinnerHolder, 11 to SliderHolder, 12 to
        // ColorHolder, 4 to CheckboxHolder and 3 to ButtonHolder. Changing a number must keep this
        // pairing.
        this.items.add(new DsItem(6, OptionType.ImageTextVisibility));
        this.items.add(new DsItem(8, OptionType.Separator));
        this.items.add(new DsItem(15, OptionType.TextAboveSymbol));
        this.items.add(new DsItem(8, OptionType.Separator));

        // HomeOptions is listed before BackOptions, unlike the enum order; this list alone sets
        // the screen order.
        this.items.add(new DsItem(15, OptionType.HomeOptions));
        this.items.add(new DsItem(8, OptionType.Separator));
        this.items.add(new DsItem(15, OptionType.BackOptions));
        this.items.add(new DsItem(8, OptionType.Separator));

        this.items.add(new DsItem(14, OptionType.FontSize));
        this.items.add(new DsItem(8, OptionType.Separator));
        // With the flag false the list holds 15 option rows and 14 separators, 29 items in all,
        // with no separator after the last row.
        if(splitColumnsSettings){
            this.items.add(new DsItem(13, OptionType.ColumnsPort));
            this.items.add(new DsItem(8, OptionType.Separator));
            this.items.add(new DsItem(13, OptionType.ColumnsLand));
            this.items.add(new DsItem(8, OptionType.Separator));
        }else{
            this.items.add(new DsItem(13, OptionType.ColumnsPort));
            this.items.add(new DsItem(8, OptionType.Separator));
        }
        this.items.add(new DsItem(11, OptionType.Padding));
        this.items.add(new DsItem(8, OptionType.Separator));

        this.items.add(new DsItem(12, OptionType.BackgroundColor));
        this.items.add(new DsItem(8, OptionType.Separator));

        this.items.add(new DsItem(13, OptionType.Delay));
        this.items.add(new DsItem(8, OptionType.Separator));

        this.items.add(new DsItem(15, OptionType.TextMod));
        this.items.add(new DsItem(8, OptionType.Separator));
        this.items.add(new DsItem(15, OptionType.ReactOnTouch));
        this.items.add(new DsItem(8, OptionType.Separator));
        this.items.add(new DsItem(15, OptionType.FixedButtons));
        this.items.add(new DsItem(8, OptionType.Separator));
        this.items.add(new DsItem(4, OptionType.SearchVisible));
        this.items.add(new DsItem(8, OptionType.Separator));
        this.items.add(new DsItem(3, OptionType.ExportToPDF));
        this.items.add(new DsItem(8, OptionType.Separator));
        this.items.add(new DsItem(3, OptionType.PacketsReset));
    }


    @Override
    public int getItemViewType(int position) {
        // Returning the shared number lets RecyclerView recycle one holder across rows of the same
        // type, for example every type-15 row. For that reason each case resets checkbox
        // visibility, texts and listeners instead of trusting the holder's earlier state.
        return this.items.get(position).getType();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch(this.items.get(position).getOptionType()){
            case ImageTextVisibility: {
                // Radio and checkbox rows below follow one order: clear the listener, set the
                // checked state from settings, then attach the listener. Otherwise the stale
                // listener, possibly from another recycled row, would fire on the programmatic
                // change and write the wrong setting.
                final Radio3Holder h = (Radio3Holder) holder;
                h.showInfo(R.string.set_board_display);
                h.getTitle().setText(R.string.sett_elements_shown);
                h.getRadio1().setText(R.string.sett_show_symbols_text);
                h.getRadio2().setText(R.string.sett_show_symbols);
                h.getRadio3().setText(R.string.sett_show_only_text);
                h.getRadioGroup().setOnCheckedChangeListener(null);

                // Both flags true selects radio1, image only selects radio2 and text only selects
                // radio3. Both false also shows radio1, but the settings stay false/false until
                // the user picks.
                if(this.getSettings().getShowSymbolImage() && this.getSettings().getShowSymbolText()){
                    h.getRadio1().setChecked(true);
                }else if(this.getSettings().getShowSymbolImage()){
                    h.getRadio2().setChecked(true);
                }else if(this.getSettings().getShowSymbolText()){
                    h.getRadio3().setChecked(true);
                }else{
                    h.getRadio1().setChecked(true);
                }

                // Each choice writes both flags together, so the pair always matches one of the
                // three radios; an unknown id throws.
                h.getRadioGroup().setOnCheckedChangeListener((group, id)->{
                    switch (id) {
                        case R.id.radio1:
                            this.getSettings().setShowSymbolImage(true);
                            this.getSettings().setShowSymbolText(true);
                            break;

                        case R.id.radio2:
                            this.getSettings().setShowSymbolImage(true);
                            this.getSettings().setShowSymbolText(false);
                            break;

                        case R.id.radio3:
                            this.getSettings().setShowSymbolImage(false);
                            this.getSettings().setShowSymbolText(true);
                            break;

                        default:
                            throw new RuntimeException();
                    }
                    updated();
                });
                break;
            }


            case TextAboveSymbol:{
                final Radio2Holder h = (Radio2Holder) holder;
                h.showInfo(R.string.set_board_text_pos);
                h.getTitle().setText(R.string.sett_symbols_text_position);
                h.getCheckbox().setVisibility(View.GONE);
                h.getRadio1().setText(R.string.sett_text_above_symbol);
                h.getRadio2().setText(R.string.sett_text_under_symbol);
                h.getRadioGroup().setOnCheckedChangeListener(null);
                // radio2 is set to the inverse of radio1, so exactly one is checked whatever state
                // the recycled holder had.
                h.getRadio1().setChecked(this.getSettings().getTextAboveSymbol());
                h.getRadio2().setChecked(!h.getRadio1().isChecked());
                h.getRadioGroup().setOnCheckedChangeListener((group, id)->{
                    switch (id) {
                        case R.id.radio1:
                            this.getSettings().setTextAboveSymbol(true);
                            break;

                        case R.id.radio2:
                            this.getSettings().setTextAboveSymbol(false);
                            break;

                        default:
                            throw new RuntimeException();
                    }
                    updated();
                });
                break;
            }

            case FontSize:{
                final FontPickerHolder h = (FontPickerHolder) holder;
                h.showInfo(R.string.set_board_font_size);
                h.getTitle().setText(R.string.sett_font_size);

                // The stored size is matched against each FontSizes entry converted with
                // Helper.getDp and compared with Helper.isEqual. If no entry matches, setSelection
                // is not called and the picker keeps the selection it already had.
                float f = this.getSettings().getFontSize();

                int idx = 0;
                for(int size : DialogSettingsAdapter.FontSizes){
                    if(Helper.isEqual(Helper.getDp(h.getFlow().getResources(), size), f)){
                        h.setSelection(idx);
                        break;
                    }
                    idx++;
                }

                
                // The callback receives an index into FontSizes, and the entry is converted the
                // same way before it is stored, so a later bind finds it again.
                h.setOnFontSizePickerItemSelected(size->{
                    this.getSettings().setFontSize(Helper.getDp(h.getFlow().getResources(), DialogSettingsAdapter.FontSizes[size]));
                    updated();
                });
                break;
            }

            case ColumnsPort:{
                final SpinnerHolder h = (SpinnerHolder) holder;

                h.showInfo(R.string.set_board_columns);
                h.getTitle().setText(R.string.sett_buttons_in_row);
                h.getCheckbox().setVisibility(View.GONE);

                // Labels are the string forms of this same list, so a spinner position maps back
                // to its number with values.get. The list and a new SimpleArrayAdapter are rebuilt
                // on every bind.
                final List<Integer> values = Lists.newArrayList(Ints.asList(activity.getResources().getIntArray(R.array.column_values)));
                final SimpleArrayAdapter adapter = SimpleArrayAdapter_.getInstance_(activity);
                adapter.setSpinner(h.getSpinner());


                h.getSpinner().setAdapter(adapter.setElements(Lists.newArrayList(Iterables.transform(values, new Function<Integer, String>() {
                    @Override
                    public String apply(Integer input) {
                        return "" + input;
                    }
                }))));

                // indexOf yields -1 when the stored column count is not in column_values, and that
                // -1 is passed to setSelection unchanged.
                h.getSpinner().setSelection(values.indexOf(getSettings().getBoardColumnsPort()));
                h.getSpinner().setOnItemSelectedListener(new Spinner.OnSpinnerItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // The count picked at this position is stored and reported. For example,
                        // if column_values were 2,3,4, position 1 would store 3.
                        getSettings().setBoardColumnsPort(values.get(position));
                        updated();
                    }

                });

                break;
            }

            // Same as ColumnsPort but bound to the landscape setting; reached only when
            // splitColumnsSettings is true.
            case ColumnsLand:{
                final SpinnerHolder h = (SpinnerHolder) holder;

                h.showInfo(R.string.set_board_columns);
                h.getTitle().setText(R.string.sett_cols_horizontal);
                h.getCheckbox().setVisibility(View.GONE);

                final List<Integer> values = Lists.newArrayList(Ints.asList(activity.getResources().getIntArray(R.array.column_values)));

                final SimpleArrayAdapter adapter = SimpleArrayAdapter_.getInstance_(activity);
                adapter.setSpinner(h.getSpinner());


                h.getSpinner().setAdapter(adapter.setElements(Lists.newArrayList(Iterables.transform(values, new Function<Integer, String>() {
                    @Override
                    public String apply(Integer input) {
                        return "" + input;
                    }
                }))));
                h.getSpinner().setSelection(values.indexOf(getSettings().getBoardColumnsLand()));
                h.getSpinner().setOnItemSelectedListener(new Spinner.OnSpinnerItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        getSettings().setBoardColumnsLand(values.get(position));
                        updated();
                    }

                });

                break;
            }

            case BackOptions:{
                final Radio2Holder h = (Radio2Holder) holder;

                h.showInfo(R.string.set_board_back);

                h.getTitle().setText(R.string.sett_back_button);
                h.getRadio1().setText(R.string.settings_board_button_first);
                h.getRadio2().setText(R.string.settings_board_button_last);


                // The visibility checkbox is shown here because holders of this type may come from
                // rows that hid it.
                h.getCheckbox().setText(R.string.sett_back_button_visible);
                h.getCheckbox().setVisibility(View.VISIBLE);
                h.getCheckbox().setOnCheckedChangeListener(null);
                h.getCheckbox().setChecked(getSettings().getBackButtonVisible());
                // The position radios are enabled only while the back button is visible; the
                // checkbox listener keeps them in step when it is toggled.
                h.setRadiosEnabled(h.getCheckbox().isChecked());

                h.getCheckbox().setOnCheckedChangeListener((button, isChecked)->{
                    this.getSettings().setBackButtonVisible(isChecked);
                    h.setRadiosEnabled(h.getCheckbox().isChecked());
                    updated();
                });


                h.getRadioGroup().setOnCheckedChangeListener(null);

                // radio1 means "first", so it is checked when getBackButtonAtEnd is false; radio2
                // takes the opposite.
                h.getRadio1().setChecked(!this.getSettings().getBackButtonAtEnd());
                h.getRadio2().setChecked(!h.getRadio1().isChecked());

                h.getRadioGroup().setOnCheckedChangeListener((group, id)->{
                    switch (id) {
                        case R.id.radio1:
                            this.getSettings().setBackButtonAtEnd(false);
                            break;

                        case R.id.radio2:
                            this.getSettings().setBackButtonAtEnd(true);
                            break;

                        default:
                            throw new RuntimeException();
                    }
                    updated();
                });
                break;
            }

            case HomeOptions:{
                final Radio2Holder h = (Radio2Holder) holder;

                h.showInfo(R.string.set_board_home);

                h.getTitle().setText(R.string.sett_board);
                h.getRadio1().setText(R.string.settings_board_button_first);
                h.getRadio2().setText(R.string.settings_board_button_last);


                // Mirrors the back button row but drives the home button visibility and position
                // flags.
                h.getCheckbox().setText(R.string.sett_board_visible);
                h.getCheckbox().setVisibility(View.VISIBLE);
                h.getCheckbox().setOnCheckedChangeListener(null);
                h.getCheckbox().setChecked(getSettings().getHomeButtonVisible());
                h.setRadiosEnabled(h.getCheckbox().isChecked());

                h.getCheckbox().setOnCheckedChangeListener((button, isChecked)->{
                    this.getSettings().setHomeButtonVisible(isChecked);
                    h.setRadiosEnabled(h.getCheckbox().isChecked());
                    updated();
                });


                h.getRadioGroup().setOnCheckedChangeListener(null);

                // As with the back button, radio1 stands for not-at-end and radio2 for at-end.
                h.getRadio1().setChecked(!this.getSettings().getHomeButtonAtEnd());
                h.getRadio2().setChecked(!h.getRadio1().isChecked());

                h.getRadioGroup().setOnCheckedChangeListener((group, id)->{
                    switch (id) {
                        case R.id.radio1:
                            this.getSettings().setHomeButtonAtEnd(false);
                            break;

                        case R.id.radio2:
                            this.getSettings().setHomeButtonAtEnd(true);
                            break;

                        default:
                            throw new RuntimeException();
                    }
                    updated();
                });
                break;
            }

            case BackgroundColor:{
                ColorHolder h = (ColorHolder) holder;
                h.showInfo(R.string.set_board_bkg_color);
                h.getTitle().setText(R.string.sett_background);

                // The button shows the stored colour. Changes come only through the picker result
                // in onEvent, since no listener here writes to settings.
                h.getButton().setColor(getSettings().getBackgroundColor());
                h.getButton().setSelected(false);
                h.getButton().setElevation(this.elevation);

                h.getButton().setOnClickListener(v->{
                    // The picker opens with the button's current colour, and BACKGROUND_COLOR
                    // serves as both its result tag and its fragment tag; the chosen colour
                    // returns through the bus.
                    ColorPickerFragment_.builder()
                            .color(h.getButton().getColor())
                            .tag(BACKGROUND_COLOR)
                            .build()
                            .show(activity.getSupportFragmentManager(), BACKGROUND_COLOR);

                });
                break;
            }

            case Padding:{
                SliderHolder h = (SliderHolder) holder;
                h.showInfo(R.string.set_board_space);
                h.getTitle().setText(R.string.sett_button_spacing);

                // The slider row hides its extra button and text, which this option does not use.
                h.getButton().setVisibility(View.GONE);
                h.getText().setVisibility(View.GONE);

                // Setting the max before the progress keeps the value from being clamped to a
                // smaller max left over from a recycled holder.
                h.getSeekBar().setMax(50);
                h.getSeekBar().setOnSeekBarChangeListener(null);
                // Padding is a fraction scaled to 0..50 and truncated. For example, 0.3 gives
                // progress 15, and 0.299 gives 14.95, which becomes 14.
                h.getSeekBar().setProgress((int) (50 * getSettings().getButtonsPadding()));
                h.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // onProgressChanged also fires for programmatic setProgress, which is why
                        // the listener is cleared before the initial value is set. Each drag step
                        // stores progress/50, so progress 7 stores 0.14 and calls updated every
                        // time.
                        getSettings().setButtonsPadding(progress / 50f);
                        updated();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                break;
            }

            case Delay:{
                SpinnerHolder h = (SpinnerHolder) holder;

                h.showInfo(R.string.set_board_delay);
                h.getTitle().setText(R.string.sett_delay_between_boards);

                h.getCheckbox().setVisibility(View.GONE);

                // Values come from board_delay_values in milliseconds, while labels come from the
                // separate board_delay_labels array. The two arrays must match in length and
                // order, or a position maps to the wrong delay.
                final List<Integer> values = Lists.newArrayList(Ints.asList(activity.getResources().getIntArray(R.array.board_delay_values)));
                
                final SimpleArrayAdapter adapter = SimpleArrayAdapter_.getInstance_(activity);
                adapter.setSpinner(h.getSpinner());
                h.getSpinner().setAdapter(adapter.setElements(Lists.newArrayList(activity.getResources().getStringArray(R.array.board_delay_labels))));
                // The delay is stored in seconds and converted to whole milliseconds to find its
                // position. For example, 1.5 becomes 1500; a value not in the array gives -1.
                h.getSpinner().setSelection(values.indexOf((int)(1000 * getSettings().getChangeDelay())));
                h.getSpinner().setOnItemSelectedListener(new Spinner.OnSpinnerItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Converts back to seconds, so 500 ms is stored as 0.5.
                        getSettings().setChangeDelay(values.get(position) / 1000f);
                        updated();
                    }

                });
                break;
            }

            case TextMod:{
                final Radio2Holder h = (Radio2Holder) holder;
                h.showInfo(R.string.set_board_text_size);
                h.getTitle().setText(R.string.sett_letter_size);
                h.getCheckbox().setVisibility(View.GONE);
                h.getRadio1().setText(R.string.sett_letters_no_change);
                h.getRadio2().setText(R.string.sett_letters_big);

                h.getRadioGroup().setOnCheckedChangeListener(null);

                // None, and any TextMod value other than ToUpper, selects radio1.
                switch (getSettings().getTextMod()) {
                    case None:
                    default:
                        h.getRadio1().setChecked(true);
                        break;

                    case ToUpper:
                        h.getRadio2().setChecked(true);
                        break;
                }

                h.getRadioGroup().setOnCheckedChangeListener((group, id)->{
                    switch (id) {
                        case R.id.radio1:
                            getSettings().setTextMod(BoardSettings.TextMod.None);
                            break;

                        case R.id.radio2:
                            getSettings().setTextMod(BoardSettings.TextMod.ToUpper);
                            break;

                        default:
                            throw new RuntimeException();
                    }
                    updated();
                });

                break;
            }

            case ReactOnTouch:{
                final Radio2Holder h = (Radio2Holder) holder;
                h.showInfo(R.string.set_board_reaction);
                h.getTitle().setText(R.string.sett_react_on);
                h.getRadio1().setText(R.string.sett_react_on_click);
                h.getRadio2().setText(R.string.sett_react_on_touch);
                h.getCheckbox().setVisibility(View.GONE);

                h.getRadioGroup().setOnCheckedChangeListener(null);
                // radio1 means react on click, so it is checked when shouldReactOnTouch is false.
                h.getRadio1().setChecked(!this.getSettings().shouldReactOnTouch());
                h.getRadio2().setChecked(!h.getRadio1().isChecked());


                h.getRadioGroup().setOnCheckedChangeListener((group, id)->{
                    switch (id) {
                        case R.id.radio1:
                            this.getSettings().setReactOnTouch(false);
                            break;

                        case R.id.radio2:
                            this.getSettings().setReactOnTouch(true);
                            break;

                        default:
                            throw new RuntimeException();
                    }
                    updated();
                });

                break;
            }

            case FixedButtons:{
                final Radio2Holder h = (Radio2Holder) holder;
                h.showInfo(R.string.set_board_fixed);
                h.getTitle().setText(R.string.sett_fixed_buttons);
                // This row reuses the holder's checkbox as the on/off switch for fixed buttons,
                // and its radios choose left or right.
                h.getCheckbox().setText(R.string.sett_visible_items);
                h.getCheckbox().setVisibility(View.VISIBLE);
                h.getCheckbox().setOnCheckedChangeListener(null);

                h.getCheckbox().setChecked(this.getSettings().getFixedButtonsEnabled());
                h.getCheckbox().setOnCheckedChangeListener((button, isChecked)->{
                    this.getSettings().setFixedButtonsEnabled(isChecked);
                    h.setRadiosEnabled(h.getCheckbox().isChecked());
                    updated();
                });

                // Radios are enabled only while fixed buttons are enabled, and the checkbox
                // listener updates this on every toggle.
                h.setRadiosEnabled(h.getCheckbox().isChecked());

                h.getRadioGroup().setOnCheckedChangeListener(null);

                h.getRadio1().setText(R.string.sett_on_left);
                h.getRadio1().setChecked(this.getSettings().getFixedButtonsLeft());

                h.getRadio2().setText(R.string.sett_on_right);
                h.getRadio2().setChecked(!this.getSettings().getFixedButtonsLeft());

                h.getRadioGroup().setOnCheckedChangeListener((group, id)->{
                    // Any id other than radio1 counts as right; unlike the other radio rows, there
                    // is no exception for unknown ids.
                    this.getSettings().setFixedButtonsLeft(id == R.id.radio1);
                    updated();
                });

                break;
            }

            case SearchVisible:{
                final CheckboxHolder h = (CheckboxHolder) holder;
                h.showInfo(R.string.set_board_search);
                h.getTitle().setText(R.string.sett_magnificator_button);
                h.getCheckBox().setText(R.string.sett_magni_button_visible);
                h.getCheckBox().setOnCheckedChangeListener(null);
                // The listener was cleared first, so this initial state is not written back
                // through the old listener.
                h.setChecked(this.getSettings().getShowSearchSymbol());
                h.getCheckBox().setOnCheckedChangeListener((button, isChecked)->{
                    this.getSettings().setShowSearchSymbol(isChecked);
                    updated();
                });


                break;
            }

            case ExportToPDF:{
                final ButtonHolder h = (ButtonHolder) holder;
                h.getTitle().setText(R.string.sett_pdf_export_title);
                h.getButton().setText(R.string.sett_button_export);
                // The click requests storage permissions and shows the confirmation dialog in the
                // same handler. Only "yes" starts the export on MainActivity; "no" and dismiss do
                // nothing. toastUtils4ListAdapter is inherited from ListAdapter.
                h.getButton().setOnClickListener(l->{
                    activity.requestPermissions(new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERM_REQ_CODE);

                    this.toastUtils4ListAdapter.showOkCancelDialog(this.activity, this.activity.getResources().getString(R.string.export_to_pdf_dialog_text), new ToastUtils.OnYesNoClicked() {
                        @Override
                        public void yes() {
                            getMainActivity().startBoardExportToPDF();
                        }

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void no() {

                        }
                    }, false);
                });
                break;
            }

            case PacketsReset:{
                final ButtonHolder h = (ButtonHolder) holder;
                h.getTitle().setText(R.string.sett_packets_reset_title);
                h.getButton().setText(R.string.sett_update_button);
                // Unlike the PDF row, this button row shows an info text.
                h.showInfo(R.string.packets_reset_text_info_text);
                // A confirmation dialog guards the reset; only "yes" calls startPacketsReset, and
                // "no" or dismiss leave everything unchanged.
                h.getButton().setOnClickListener(l->{
                    this.toastUtils4ListAdapter.showOkCancelDialog(this.activity, this.activity.getResources().getString(R.string.packets_reset_text), new ToastUtils.OnYesNoClicked() {
                        @Override
                        public void yes() {
                            getMainActivity().startPacketsReset();
                        }

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void no() {

                        }
                    }, false);
                });
                break;
            }

            // Separators need no data, so their holders are left as created.
            case Separator:
                break;

            // Every OptionType constant has its own case, so this throws only if a constant is
            // added to the enum without one.
            default:
                throw new RuntimeException("unsupported item " + this.items.get(position));
        }
    }
    private MainActivity getMainActivity(){
        return this.activity;
    }
    /**
     * Called after every settings write so the listener can apply or save the change.
     */
    private void updated(){
        this.boardSettingsListener.onSettingsChanged();
    }

    @Override
    public int getItemCount() {
        // Zero until createItems has filled the list.
        return this.items.size();
    }
}
