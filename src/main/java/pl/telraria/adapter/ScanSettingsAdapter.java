/*
 * Drives a RecyclerView list of scan options: createItems fills a fixed row list, getItemViewType
 * gives each row's number to the base adapter to pick a holder, and onBindViewHolder fills that
 * holder from the ScanSettings reached through ScanSettingsListener. Each control writes its
 * change straight into those settings and then calls onSettingsChanged. The listener must be set
 * before any row is bound, since every read and write goes through it. Voice scan and scan sounds
 * are kept apart through the two stored checkbox holders.
 */
package pl.telraria.adapter;

import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.TextView;

import com.google.common.collect.Lists;

import java.util.List;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.model.GrammarSettings;
import pl.telraria.model.ScanSettings;

import timber.log.Timber;

public class ScanSettingsAdapter extends ListAdapter {
    protected MainActivity activity;
    protected int normalFontSize;
    /**
     * Row order as shown on screen; list index n is adapter position n, and getItemCount returns
     * its size.
     */
    final List<DsItem> items = Lists.newArrayList();
    /**
     * Last bound holders of the two exclusive checkboxes, kept so either listener can uncheck the
     * other row; each stays null until its row has been bound.
     */
    CheckboxHolder voiceScanHolder;
    CheckboxHolder scanSoundsHolder;
    private ScanSettingsListener dialogSettingsListener;

    public void setDialogSettingsListener(ScanSettingsListener dialogSettingsListener) {
        this.dialogSettingsListener = dialogSettingsListener;
    }

    /**
     * Clears first, so calling it again (as rebinding does) rebuilds the nine rows instead of
     * appending to them. The first number of each row is its view type; rows sharing a number,
     * such as the three checkbox rows, share a holder kind and may be recycled into one another.
     */
    protected void createItems() {
        items.clear();
        items.add(new DsItem(9, OptionType.ScanType));
        items.add(new DsItem(8, OptionType.Separator));
        items.add(new DsItem(15, OptionType.ScanOrder));
        items.add(new DsItem(8, OptionType.Separator));
        items.add(new DsItem(4, OptionType.VoiceScanEnabled));
        items.add(new DsItem(4, OptionType.ScanSounds));
        items.add(new DsItem(4, OptionType.GrammarScan));
        items.add(new DsItem(8, OptionType.Separator));
        items.add(new DsItem(11, OptionType.ScanTempo));
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's number, not its OptionType, so the holder kind depends on that number
        // alone.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DsItem dsItem = items.get(position);
        switch (dsItem.getOptionType()) {
            case VoiceScanEnabled: {
                CheckboxHolder h = (CheckboxHolder) holder;
                h.showChkInfo(R.string.set_scan_voice);
                h.hideTitle();
                h.getCheckBox().setText(R.string.sett_voice_scan);
                // The listener is removed before setChecked because a recycled holder still
                // carries the listener from its previous row; a grammar row reused here would
                // otherwise write this value into the grammar setting.
                h.getCheckBox().setOnCheckedChangeListener(null);
                h.setChecked(getSettings().getVoiceScan());
                h.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
                    getSettings().setVoiceScan(isChecked);
                    updated();
                    // voice scan and scan sounds exclude each other
                    if (isChecked) {
                        // Null when the scan sounds row has not been bound yet, in which case only
                        // the settings value changes.
                        if (scanSoundsHolder != null) {
                            scanSoundsHolder.setChecked(false);
                        }
                    }
                });
                voiceScanHolder = h;
                break;
            }
            case ScanSounds: {
                CheckboxHolder h = (CheckboxHolder) holder;
                h.showChkInfo(R.string.set_scan_sounds);
                h.hideTitle();
                h.getCheckBox().setText(R.string.sett_scan_sounds);
                h.getCheckBox().setOnCheckedChangeListener(null);
                h.setChecked(getSettings().getScanSounds());
                h.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
                    getSettings().setScanSounds(isChecked);
                    if (isChecked) {
                        if (voiceScanHolder != null) {
                            voiceScanHolder.setChecked(false);
                        }
                    }
                    updated();
                });
                scanSoundsHolder = h;
                break;
            }
            case ScanType: {
                Radio4Holder h = (Radio4Holder) holder;
                h.showInfo(R.string.set_scan_mode);
                h.showInfos(R.string.set_scan_mode_as, R.string.set_scan_mode_ag,
                        R.string.set_scan_mode_ms, R.string.set_scan_mode_mg);
                h.getTitle().setText(R.string.sett_scan_type);

                // Labels and values come from two parallel resource arrays indexed by the same
                // counter, so each must hold at least as many entries as there are radios, or the
                // loop throws ArrayIndexOutOfBoundsException.
                String[] scan_type_labels = h.getTitle().getResources().getStringArray(R.array.scan_type_labels);
                int[] scanTypes = h.getTitle().getResources().getIntArray(R.array.scan_types);
                h.getRadioGroup().setOnCheckedChangeListener(null);
                int scanMode = getSettings().getType();
                int r = 0;
                for (RadioButton radioButton : h.getRadios()) {
                    int i = scanTypes[r];
                    radioButton.setText(scan_type_labels[r++]);
                    // Only the radio whose value equals the stored type is checked; if none
                    // matches, the group shows no selection.
                    radioButton.setChecked(i == scanMode);
                    // The tag carries the scan type value so the group listener can read it back
                    // from whichever radio id is checked.
                    radioButton.setTag(i);
                }
                h.getRadioGroup().setOnCheckedChangeListener((group, checkedId) -> {
                    getSettings().setType((int) h.getRadioGroup().findViewById(checkedId).getTag());
                    updated();
                });
                break;
            }
            case ScanOrder: {
                Radio2Holder h = (Radio2Holder) holder;
                h.showInfo(R.string.set_scan_order);
                h.getTitle().setText(R.string.sett_scan_order);
                h.getRadioGroup().setOnCheckedChangeListener(null);
                h.getRadio1().setText(R.string.sett_order_1);
                h.getRadio2().setText(R.string.sett_order_2);
                if (getSettings().getReverse()) {
                    h.getRadio2().setChecked(true);
                } else {
                    h.getRadio1().setChecked(true);
                }

                Timber.d("ScanOrderChk " + getSettings().getReverse());

                h.getRadioGroup().setOnCheckedChangeListener((group, checkedId) -> {
                    // Any id other than radio1 counts as reverse, so the second radio stores true
                    // and the first stores false.
                    boolean reverse = checkedId != R.id.radio1;
                    Timber.d("ScanOrderChk " + reverse + " id=" + checkedId);
                    getSettings().setReverse(reverse);
                    updated();
                });

                h.getCheckbox().setText(R.string.sett_dialog_first);
                h.getCheckbox().setVisibility(View.VISIBLE);
                h.getCheckbox().setOnCheckedChangeListener(null);
                h.getCheckbox().setChecked(getSettings().getDialogFirst());
                h.getCheckbox().setOnCheckedChangeListener((buttonView, isChecked) -> {
                    getSettings().setDialogFirst(isChecked);
                    updated();
                });
                break;
            }
            case ScanTempo: {
                // The seek bar runs from 0 to MAX minus MIN; progress is the tempo shifted down by
                // MIN and the listener shifts it back up, so progress 0 stores
                // SCAN_TEMP_SCALE_MIN.
                final int scanTempScaleDiff = ScanSettings.SCAN_TEMP_SCALE_MAX - ScanSettings.SCAN_TEMP_SCALE_MIN;
                final SliderHolder h = (SliderHolder) holder;
                h.showInfo(R.string.set_scan_tempo);
                h.getTitle().setText(R.string.sett_scan_tempo);
                h.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
                h.getButton().setText("   ");
                h.getButton().setVisibility(View.GONE);
                h.getSeekBar().setMax(scanTempScaleDiff);
                h.getSeekBar().setOnSeekBarChangeListener(null);
                h.getSeekBar().setProgress(getSettings().getScanTempo() - GrammarSettings.SCAN_TEMP_SCALE_MIN);
                h.getText().setVisibility(View.VISIBLE);
                setPauseText(h.getText());
                // Attached only after setProgress, so setting the initial position during binding
                // does not write the tempo back or call updated.
                h.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        getSettings().setScanTempo(progress + ScanSettings.SCAN_TEMP_SCALE_MIN);
                        setPauseText(h.getText());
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
            case GrammarScan: {
                CheckboxHolder h = (CheckboxHolder) holder;
                h.showChkInfo(R.string.set_scan_grammar);
                h.hideTitle();
                h.getCheckBox().setText(R.string.sett_grammar_menu);
                h.getCheckBox().setOnCheckedChangeListener(null);
                h.setChecked(getSettings().getGrammarScan());
                h.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
                    getSettings().setGrammarScan(isChecked);
                    updated();
                });
                break;
            }
            // Separators carry no data, so nothing is bound into them.
            case Separator:
                break;
            default:
                // Reached only by an OptionType with no case above, which then fails at bind time
                // instead of showing an empty row.
                throw new RuntimeException("unsupported item " + dsItem);
        }
    }

    private void setPauseText(TextView text) {
        text.setText(getPauseText());
    }

    private ScanSettings getSettings() {
        // Every settings access goes through the listener, so binding before
        // setDialogSettingsListener throws NullPointerException.
        return dialogSettingsListener.getSettings();
    }

    private String getPauseText() {
        // The tempo is treated as milliseconds and shown with one decimal, e.g. 2300 gives "2.3s";
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.01fs", getSettings().getScanTempo() / 1000f);
    }

    private void updated() {
        // Called after each single change, so dragging the seek bar notifies once per progress
        // step.
        dialogSettingsListener.onSettingsChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    enum OptionType {
        Separator,
        ScanType,
        VoiceScanEnabled,
        ScanOrder,
        ScanTempo,
        ScanSounds,
        GrammarScan,
    }

    public interface ScanSettingsListener {
        ScanSettings getSettings();

        void onSettingsChanged();
    }

    /**
     * Pairs the view-type number with the option it binds; toString supplies the text of the
     * unsupported-item exception.
     */
    public static class DsItem {
        private final int type;
        private final OptionType optionType;

        public DsItem(int type, OptionType optionType) {
            this.type = type;
            this.optionType = optionType;
        }

        @Override
        public String toString() {
            return "ScanSettingsAdapter.DsItem(type=" + this.getType() + ", optionType=" + this.getOptionType() + ")";
        }

        public int getType() {
            return this.type;
        }

        public OptionType getOptionType() {
            return this.optionType;
        }
    }
}
