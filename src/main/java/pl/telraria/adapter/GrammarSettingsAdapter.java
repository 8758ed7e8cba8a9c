/*
 * Builds a fixed list of setting rows for a RecyclerView and binds each row to one field of a
 * GrammarSettings object, writing every user change back into that object. createItems fills items
 * in display order, getItemViewType hands each row's int type to the base ListAdapter, and
 * onBindViewHolder switches on the row's OptionType to fill the matching holder and attach its
 * listeners. The settings are not held in a field here: getSettings asks the
 * GrammarSettingsListener each time, and updated tells that same listener after each edit, so
 * setListener must be called before any row is bound.
 */
package pl.telraria.adapter;

import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.TextView;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Getter;
import lombok.ToString;
import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.model.GrammarSettings;
import pl.telraria.utils.ToastUtils;

public class GrammarSettingsAdapter extends ListAdapter {

    /**
     * Set by the subclass only when its context is a MainActivity; the bind code here does not
     * read it.
     */
    protected MainActivity activity;

    /**
     * Rows in display order; a row's index here is its adapter position, which getItemCount,
     * getItemViewType and getOptionIndex all rely on.
     */
    final List<DsItem> items = Lists.newArrayList();

    /**
     * Both the source of the settings and the receiver of change notices; until setListener runs
     * it is null, and getSettings or updated would then throw a NullPointerException.
     */
    private GrammarSettingsAdapter.GrammarSettingsListener listener;


    private GrammarSettings getSettings() {
        return listener.getSettings();
    }

    public void setListener(GrammarSettingsAdapter.GrammarSettingsListener listener) {
        this.listener = listener;
    }


    /**
     * Selects which setting a row edits and so which bind branch runs; Separator rows carry no
     * setting and bind nothing.
     */
    enum OptionType {
        Separator,
        ReczeczownikLevel,
        CzasownikLevel,
        PrzymiotnikLevel,
        PrzyslowekLevel,
        ScanEnabled,
        ScanTempo
    }

    /**
     * getSettings is called on every bind and inside every change handler, and onSettingsChanged
     * after each edit a row makes.
     */
    public interface GrammarSettingsListener {
        GrammarSettings getSettings();
        void onSettingsChanged();
    }

    /**
     * type is the RecyclerView view type and optionType picks the bind branch; the two must agree,
     * because onBindViewHolder casts the holder according to optionType.
     */
    @Getter
    @ToString
    public static class DsItem {
        private final int type;
        private final OptionType optionType;

        public DsItem(int type, OptionType optionType) {
            this.type = type;
            this.optionType = optionType;
        }
    }


    /**
     * Linear search for the first row with the given option, returning -1 when there is none; with
     * the list from createItems, ScanTempo sits at index 1.
     */
    private int getOptionIndex(OptionType optionType) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getOptionType() == optionType) {
                return i;
            }
        }
        return -1;
    }


    protected ToastUtils toastUtils;

    /**
     * A pixel size, applied to the scan tempo title.
     */
    protected int normalFontSize;

    /**
     * Clears before adding, so calling it again rebuilds the same 11 rows instead of appending;
     * the scan checkboxes and tempo slider come first, then each level row followed by a separator
     * of view type 8.
     */
    protected void createItems() {
        items.clear();

        // View type 16 must come with a DoubleCheckboxHolder and 11 with a SliderHolder to match
        // the casts in onBindViewHolder; likewise types 6, 9, 10 and 15 need Radio3Holder,
        // Radio4Holder, Radio5Holder and Radio2Holder.
        items.add(new DsItem(16, OptionType.ScanEnabled));
        items.add(new DsItem(11, OptionType.ScanTempo));
        items.add(new DsItem(8, OptionType.Separator));

        items.add(new DsItem(6, OptionType.ReczeczownikLevel));
        items.add(new DsItem(8, OptionType.Separator));

        items.add(new DsItem(9, OptionType.CzasownikLevel));
        items.add(new DsItem(8, OptionType.Separator));

        items.add(new DsItem(10, OptionType.PrzymiotnikLevel));
        items.add(new DsItem(8, OptionType.Separator));

        items.add(new DsItem(15, OptionType.PrzyslowekLevel));
        items.add(new DsItem(8, OptionType.Separator));

    }


    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each branch first detaches the old listener, then writes the current setting into the
        // widget, then attaches a new listener; a recycled holder still carries the listener from
        // the row it showed before, and writing the value with it attached would fire it and call
        // updated during binding.
        OptionType optionType = items.get(position).getOptionType();
        switch (optionType) {
            case Separator:
                break;

            case ScanEnabled:
                final DoubleCheckboxHolder scanHolder = (DoubleCheckboxHolder) holder;
                scanHolder.hideInfo();
                scanHolder.getTitle().setText(R.string.sett_scan);

                scanHolder.showChkInfo(R.string.set_grammar_scan);
                scanHolder.getCheckBox().setText(R.string.sett_enabled);
                scanHolder.getCheckBox().setOnCheckedChangeListener(null);
                scanHolder.setChecked(getSettings().isScanEnabled());

                scanHolder.getCheckBox2().setText(R.string.sett_voice_scan);
                scanHolder.getCheckBox2().setOnCheckedChangeListener(null);
                scanHolder.setChecked2(getSettings().isVoiceScanEnabled());
                scanHolder.showChk2Info(R.string.set_grammar_voicescan);

                // Voice scanning depends on scanning, so the second checkbox is enabled from the
                // same flag the first one shows.
                scanHolder.getCheckBox2().setEnabled(getSettings().isScanEnabled());


                // Turning scanning off disables the voice checkbox at once and refreshes the tempo
                // row, but leaves the stored voice setting as it was.
                scanHolder.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
                    getSettings().setScanEnabled(isChecked);
                    scanHolder.getCheckBox2().setEnabled(isChecked);
                    // Rebinds the tempo row so its slider and title read the enabled state just
                    // written; the setter has to run before this.
                    notifyItemChanged(getOptionIndex(OptionType.ScanTempo));
                    updated();
                });
                scanHolder.getCheckBox2().setOnCheckedChangeListener((buttonView, isChecked) -> {
                    getSettings().setVoiceScanEnabled(isChecked);
                    updated();
                });
                break;
            case ScanTempo:
                // The slider runs from 0 to this width and maps to tempo by adding
                // SCAN_TEMP_SCALE_MIN, so a tempo equal to the minimum shows progress 0 and one
                // equal to the maximum fills the bar.
                int SCAN_TEMP_SCALE_WIDTH = GrammarSettings.SCAN_TEMP_SCALE_MAX - GrammarSettings.SCAN_TEMP_SCALE_MIN;
                final SliderHolder scanTempHolder = (SliderHolder) holder;
                scanTempHolder.showInfo(R.string.set_synth_tempo);
                scanTempHolder.getTitle().setText(R.string.sett_scan_delay);
                // normalFontSize is already in pixels, so the unit is given as px rather than the
                // default sp.
                scanTempHolder.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);

                scanTempHolder.getButton().setText("   ");
                // This option has no use for the row's button, so it is hidden.
                scanTempHolder.getButton().setVisibility(View.GONE);

                scanTempHolder.getSeekBar().setMax(SCAN_TEMP_SCALE_WIDTH);

                scanTempHolder.getSeekBar().setOnSeekBarChangeListener(null);
                // Set while no listener is attached, so restoring the saved tempo neither writes
                // it back nor calls updated.
                scanTempHolder.getSeekBar().setProgress(getSettings().getScanTempo() - GrammarSettings.SCAN_TEMP_SCALE_MIN);
                scanTempHolder.getText().setVisibility(View.VISIBLE);
                // Slider and title follow the scan flag; the scan checkbox handler refreshes this
                // row whenever that flag flips.
                scanTempHolder.getSeekBar().setEnabled(getSettings().isScanEnabled());
                scanTempHolder.getTitle().setEnabled(getSettings().isScanEnabled());

                setPauseText(scanTempHolder.getText());
                scanTempHolder.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser is not checked, so any progress change, not only a drag, stores
                        // progress plus the minimum as the new tempo.
                        getSettings().setScanTempo(progress + GrammarSettings.SCAN_TEMP_SCALE_MIN);
                        setPauseText(scanTempHolder.getText());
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
            case CzasownikLevel:
                final Radio4Holder radio4Holder = (Radio4Holder) holder;
                radio4Holder.showInfo(R.string.set_grammar);
                radio4Holder.getTitle().setText(R.string.sett_czasownik);
                radio4Holder.getRadio1().setText(R.string.gram_level1);
                radio4Holder.getRadio2().setText(R.string.gram_level2);
                radio4Holder.getRadio3().setText(R.string.gram_level3);
                radio4Holder.getRadio4().setText(R.string.gram_level4);
                radio4Holder.showInfos(R.string.set_grammar_czas1, R.string.set_grammar_czas2, R.string.set_grammar_czas3, R.string.set_grammar_czas4);
                radio4Holder.getRadioGroup().setOnCheckedChangeListener(null);

                // Levels 1 to 4 check the matching radio; the group listener was removed above, so
                // this check does not write the level back.
                switch (getSettings().getCzasownikLevel()) {
                    case 1:
                        radio4Holder.getRadio1().setChecked(true);
                        break;
                    case 2:
                        radio4Holder.getRadio2().setChecked(true);
                        break;
                    case 3:
                        radio4Holder.getRadio3().setChecked(true);
                        break;
                    case 4:
                        radio4Holder.getRadio4().setChecked(true);
                        break;

                }
                // Maps the checked radio's id back to a level; an id matching none of the four
                // cases leaves the level as is but still reaches updated.
                radio4Holder.getRadioGroup().setOnCheckedChangeListener((group, checkedId) -> {
                    switch (checkedId) {
                        case R.id.radio1:
                            getSettings().setCzasownikLevel(1);
                            break;
                        case R.id.radio2:
                            getSettings().setCzasownikLevel(2);
                            break;

                        case R.id.radio3:
                            getSettings().setCzasownikLevel(3);
                            break;
                        case R.id.radio4:
                            getSettings().setCzasownikLevel(4);
                            break;

                    }
                    updated();
                });

                break;
            case ReczeczownikLevel:
                final Radio3Holder radio3Holder = (Radio3Holder) holder;
                radio3Holder.showInfo(R.string.set_grammar);
                radio3Holder.getTitle().setText(R.string.sett_rzeczownik);
                radio3Holder.getRadio1().setText(R.string.gram_level1);
                radio3Holder.getRadio2().setText(R.string.gram_level2);
                radio3Holder.getRadio3().setText(R.string.gram_level3);
                radio3Holder.showInfos(R.string.set_grammar_rzecz1, R.string.set_grammar_rzecz2, R.string.set_grammar_rzecz3);

                radio3Holder.getRadioGroup().setOnCheckedChangeListener(null);

                // Same pattern as the four-level row, here with levels 1 to 3 and a Radio3Holder.
                switch (getSettings().getRzeczownikLevel()) {
                    case 1:
                        radio3Holder.getRadio1().setChecked(true);
                        break;
                    case 2:
                        radio3Holder.getRadio2().setChecked(true);
                        break;
                    case 3:
                        radio3Holder.getRadio3().setChecked(true);
                        break;

                }
                radio3Holder.getRadioGroup().setOnCheckedChangeListener((group, checkedId) -> {
                    switch (checkedId) {
                        case R.id.radio1:
                            getSettings().setRzeczownikLevel(1);
                            break;
                        case R.id.radio2:
                            getSettings().setRzeczownikLevel(2);
                            break;

                        case R.id.radio3:
                            getSettings().setRzeczownikLevel(3);
                            break;

                    }
                    updated();
                });

                break;

            case PrzymiotnikLevel:
                final Radio5Holder radio5Holder = (Radio5Holder) holder;
                radio5Holder.showInfo(R.string.set_grammar);
                radio5Holder.getTitle().setText(R.string.sett_przymiotnik);
                radio5Holder.getRadio1().setText(R.string.gram_level1);
                radio5Holder.getRadio2().setText(R.string.gram_level2);
                radio5Holder.getRadio3().setText(R.string.gram_level3);
                radio5Holder.getRadio4().setText(R.string.gram_level4);
                radio5Holder.getRadio5().setText(R.string.gram_level5);
                radio5Holder.showInfos(R.string.set_grammar_przym1, R.string.set_grammar_przym2, R.string.set_grammar_przym3, R.string.set_grammar_przym4, R.string.set_grammar_przym5);
                radio5Holder.getRadioGroup().setOnCheckedChangeListener(null);

                // Levels 1 to 5 map to the five radios in order.
                switch (getSettings().getPrzymiotnikLevel()) {
                    case 1:
                        radio5Holder.getRadio1().setChecked(true);
                        break;
                    case 2:
                        radio5Holder.getRadio2().setChecked(true);
                        break;

                    case 3:
                        radio5Holder.getRadio3().setChecked(true);
                        break;
                    case 4:
                        radio5Holder.getRadio4().setChecked(true);
                        break;
                    case 5:
                        radio5Holder.getRadio5().setChecked(true);
                        break;

                }
                radio5Holder.getRadioGroup().setOnCheckedChangeListener((group, checkedId) -> {
                    switch (checkedId) {
                        case R.id.radio1:
                            getSettings().setPrzymiotnikLevel(1);
                            break;
                        case R.id.radio2:
                            getSettings().setPrzymiotnikLevel(2);
                            break;

                        case R.id.radio3:
                            getSettings().setPrzymiotnikLevel(3);
                            break;
                        case R.id.radio4:
                            getSettings().setPrzymiotnikLevel(4);
                            break;
                        case R.id.radio5:
                            getSettings().setPrzymiotnikLevel(5);
                            break;

                    }
                    updated();
                });

                break;

            case PrzyslowekLevel:
                final Radio2Holder radio2Holder = (Radio2Holder) holder;
                radio2Holder.showInfo(R.string.set_grammar);
                radio2Holder.getTitle().setText(R.string.sett_przysłówek);
                radio2Holder.getRadio1().setText(R.string.gram_level1);
                radio2Holder.getRadio2().setText(R.string.gram_level2);
                radio2Holder.showInfos(R.string.set_grammar_przys1, R.string.set_grammar_przys2);
                radio2Holder.getRadioGroup().setOnCheckedChangeListener(null);

                // Only levels 1 and 2 exist for this row.
                switch (getSettings().getPrzyslowekLevel()) {
                    case 1:
                        radio2Holder.getRadio1().setChecked(true);
                        break;
                    case 2:
                        radio2Holder.getRadio2().setChecked(true);
                        break;

                }
                radio2Holder.getRadioGroup().setOnCheckedChangeListener((group, checkedId) -> {
                    switch (checkedId) {
                        case R.id.radio1:
                            getSettings().setPrzyslowekLevel(1);
                            break;
                        case R.id.radio2:
                            getSettings().setPrzyslowekLevel(2);
                            break;


                    }
                    updated();
                });

                break;

            // Reached only for an OptionType without a case above; every current constant has one.
            default:
                throw new RuntimeException("unsupported item " + items.get(position));


        }
    }

    private void setPauseText(TextView text) {
        text.setText(getPauseText());
    }

    /**
     * Treats the tempo as milliseconds and formats one decimal in the default locale: 1500 gives
     * 1.5s and 1250 rounds to 1.3s, and a locale with a decimal comma shows 1,5s.
     */
    private String getPauseText() {
        return String.format("%.1fs", getSettings().getScanTempo() / 1000f);
    }

    /**
     * The single path by which every handler in this adapter reports an edit.
     */
    private void updated() {
        listener.onSettingsChanged();
    }


    /**
     * The count depends only on createItems, never on the settings values.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }
}
