/*
 * Builds the speech settings screen as a RecyclerView list. createItems fills a fixed list of
 * rows, each pairing a numeric view type with the option it edits. onBindViewHolder casts each
 * row's holder to the matching widget and wires that widget to one field of a SpeechSettings
 * object. That object is never stored here: every read and write goes through the
 * SpeechSettingsListener, and each change made through a row is followed by onSettingsChanged.
 * Slider rows convert seekbar integers to seconds, fractions or tempo offsets, and the test
 * buttons speak a sample phrase through the synthesizer, so the listener must be set before any
 * row is bound.
 */
package pl.telraria.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.TextView;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.util.List;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.manager.ClickSoundManager;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.SynthManager;
import pl.telraria.manager.VoicesManager;
import pl.telraria.model.SpeechSettings;
import pl.telraria.model.VoiceInfo;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.RadioGroupPlus;
import pl.telraria.view.Spinner;

public class SpeechSettingsAdapter extends ListAdapter {

    /**
     * Identifies what a row controls; onBindViewHolder switches on it, while the widget layout for
     * the row comes from the separate int stored in DsItem.
     */
    enum OptionType {
        Separator,
        Voice,
        Tempo,
        Delay,
        Sound,
        Volume,
        Pause,
        PauseWord,
        NativeTTSInfoHeader,
        NativeTTSInfo1,
        NativeTTSInfo2,
        NativeTTSInfo3,
        NativeTTSInfo4,
        ClearRecordings
    }

    /**
     * Supplies the settings object being edited and is told after every change; getSettings is
     * called afresh on each read rather than cached.
     */
    public interface SpeechSettingsListener {
        SpeechSettings getSettings();

        void onSettingsChanged();
    }

    protected PreferencesManager_ preferencesManager;

    /**
     * Throws NullPointerException if used before setListener, since listener starts out null.
     */
    private SpeechSettings getSettings() {
        return listener.getSettings();
    }

    protected MainActivity activity;

    protected ToastUtils toastUtils;

    protected AndroidUtils androidUtils;

    protected ClickSoundManager clickSoundManager;

    protected SynthManager synthManager;

    protected VoicesManager voicesManager;

    private SpeechSettingsListener listener;

    public void setListener(SpeechSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the rows from scratch; clearing first keeps repeated calls from duplicating rows.
     * The int is the view type and must agree with the holder cast in onBindViewHolder: 11 for
     * sliders (Tempo, Delay, Volume, Pause), 18 for the radio group, 13 for the spinner, 4 for the
     * checkbox, 3 for the button, 0 for the header, 1 for info text and 8 for separators. List
     * order is display order, with a separator after each control.
     */
    protected void createItems() {
        items.clear();
        items.add(new DsItem(11, OptionType.Tempo));
        items.add(new DsItem(8, OptionType.Separator));
        items.add(new DsItem(18, OptionType.Voice));
        items.add(new DsItem(8, OptionType.Separator));
        items.add(new DsItem(11, OptionType.Delay));
        items.add(new DsItem(8, OptionType.Separator));
        items.add(new DsItem(13, OptionType.Sound));
        items.add(new DsItem(8, OptionType.Separator));
        items.add(new DsItem(11, OptionType.Volume));
        items.add(new DsItem(8, OptionType.Separator));
        items.add(new DsItem(11, OptionType.Pause));
        items.add(new DsItem(8, OptionType.Separator));
        items.add(new DsItem(4, OptionType.PauseWord));
        items.add(new DsItem(8, OptionType.Separator));
        items.add(new DsItem(3, OptionType.ClearRecordings));
        items.add(new DsItem(8, OptionType.Separator));
        items.add(new DsItem(0, OptionType.NativeTTSInfoHeader));
        items.add(new DsItem(1, OptionType.NativeTTSInfo1));
        items.add(new DsItem(1, OptionType.NativeTTSInfo2));
        items.add(new DsItem(1, OptionType.NativeTTSInfo3));
        items.add(new DsItem(1, OptionType.NativeTTSInfo4));

    }

    /**
     * One immutable row: its RecyclerView view type and the option it edits.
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
            return "SpeechSettingsAdapter.DsItem(type=" + this.getType() + ", optionType=" + this.getOptionType() + ")";
        }

        public int getType() {
            return type;
        }

        public OptionType getOptionType() {
            return optionType;
        }
    }

    /**
     * Backing list for getItemCount, getItemViewType and binding; adapter positions index straight
     * into it.
     */
    final List<DsItem> items = Lists.newArrayList();


    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * Speaks the current pause, formatted into the resource string, or the no-pause phrase when
     * the pause is within 0.1 s of zero.
     */
    private void testPause() {
        say(Math.abs(getSettings().getPause()) > 0.1 ?
                String.format(activity.getString(R.string.speech_settings_test_pause_for_f_seconds), getSettings().getPause()) : activity.getString(R.string.speech_settings_test_nopause));
    }

    private void testTempo() {
        // Tempo steps are 1/36 (about 0.028), so the 0.02 threshold calls only the centre position
        // normal; for example progress 15 gives 3/36 and the spoken text "+8%".
        String tempoTxt = (Math.abs(getSettings().getTempo()) > 0.02) ? getReadTempoText() : activity.getString(R.string.speech_settings_test_normal_word);
        say(activity.getString(R.string.speech_settings_test_tempo_word) + " " + tempoTxt);
    }

    private void say(String text) {
        // Every test button speaks through here, always passing false as the second argument.
        synthManager.say(text,false);
    }

    private void setReadTempoText(TextView text) {
        text.setText(getReadTempoText());
    }

    private void setPauseText(TextView text) {
        text.setText(getPauseText());
    }


    private void setDelayText(TextView text) {
        text.setText(getDelayText());
    }

    /**
     * One decimal, e.g. 3.5f becomes "3.5s"; String.format uses the default locale, so the decimal
     * separator can be a comma.
     */
    private String getDelayText() {
        return String.format("%.1fs", getSettings().getDelay());
    }

    private String getPauseText() {
        return String.format("%.1fs", getSettings().getPause());
    }

    /**
     * Callers write the new value into the settings first and then call this.
     */
    private void updated() {
        listener.onSettingsChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Each case casts the holder to the class its view type produces, so a mismatch with
        // createItems surfaces as a ClassCastException.
        switch (items.get(position).getOptionType()) {
            case Separator:
                break;
            case Voice:
                Radio7Holder radioHolder = (Radio7Holder) holder;
                radioHolder.hideInfo();
                radioHolder.getTitle().setText(R.string.sett_voice);

                // Lists only voices whose isSupported returns true, in the order the manager
                // returns them.
                List<VoiceInfo> voices = Lists.newArrayList(Iterables.filter(voicesManager.getAvailableVoices(), VoiceInfo::isSupported));


                // Detaching first stops the setChecked calls below from firing a previous bind's
                // callback and overwriting the saved voice.
                radioHolder.getRadioGroup().setOnCheckedChangeListener(null);

                int j = 0;
                // The holder has a fixed set of radio buttons: the first voices.size() each show a
                // voice and carry its name as tag, and the rest are hidden; voices beyond the
                // button count get no button.
                for (RadioButton r : radioHolder.getRadios()) {
                    if (j < voices.size()) {
                        VoiceInfo voiceInfo = voices.get(j);
                        r.setVisibility(View.VISIBLE);
                        r.setText(voiceInfo.getTitle());
                        // Matching ignores case, so a stored "ABC" checks a voice named "abc".
                        r.setChecked(voiceInfo.getName().equalsIgnoreCase(getSettings().getVoice()));
                        r.setTag(voiceInfo.getName());
                    } else {
                        r.setVisibility(View.GONE);
                    }
                    j++;
                }

                // Shown after the hideInfo call above, so the error note appears only when the
                // voices manager asks for it.
                if (voicesManager.shouldShowErrorInSettings()) {
                    radioHolder.showError (R.string.tts_voice_error);
                }

                // The checked button's tag is the voice name; it is stored, then the owner is
                // notified, then the voices manager is told of the change.
                radioHolder.getRadioGroup().setOnCheckedChangeListener((RadioGroupPlus group, int checkedId) -> {
                    getSettings().setVoice((String) radioHolder.getRadioGroup().findViewById(checkedId).getTag());
                    updated();
                    voicesManager.onVoiceChanged();
                });

                break;
            case Pause:
                SliderHolder sliderHolder2 = (SliderHolder) holder;
                sliderHolder2.showInfo(R.string.set_synth_pause);
                sliderHolder2.getTitle().setText(R.string.sett_pause_between_words);
                sliderHolder2.getButton().setText((R.string.sett_test));
                sliderHolder2.getButton().setVisibility(View.VISIBLE);
                sliderHolder2.getText().setVisibility(View.VISIBLE);

                // 0–50 maps to 0–5 s in 0.1 s steps: progress = pause*50/5, so 1.5 s gives 15, and
                // 15/50*5 gives back 1.5 s; the int cast drops any finer stored fraction.
                sliderHolder2.getSeekBar().setMax(50);
                // Removed before setProgress so restoring the stored value does not run an earlier
                // listener's write and notify.
                sliderHolder2.getSeekBar().setOnSeekBarChangeListener(null);
                sliderHolder2.getSeekBar().setProgress((int) ((getSettings().getPause() * 50) / 5));
                setPauseText(sliderHolder2.getText());
                sliderHolder2.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser is not checked, so any progress change while this listener is
                        // attached writes the setting.
                        getSettings().setPause(progress / 50.f * 5.f);
                        updated();
                        setPauseText(sliderHolder2.getText());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                sliderHolder2.getButton().setOnClickListener(v -> testPause());
                break;

            case Sound:

                SpinnerHolder spinnerHolder = (SpinnerHolder) holder;
                spinnerHolder.showInfo(R.string.set_synth_sound);
                spinnerHolder.getTitle().setText(R.string.settings_button_sounds);

                spinnerHolder.getCheckbox().setText(R.string.settings_vibrate);
                spinnerHolder.showChkInfo(R.string.set_synth_vibrate);
                spinnerHolder.getCheckbox().setOnCheckedChangeListener(null);
                // Shown checked only when the setting is on and the device has a vibrator.
                spinnerHolder.getCheckbox().setChecked(getSettings().getVibrate() && clickSoundManager.hasVibrator());

                spinnerHolder.getCheckbox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning vibration on without a vibrator is refused. The box is unchecked
                        // while this listener is detached, so the revert does not re-enter it; the
                        // listener is then reattached and an error dialog is shown, leaving the
                        // setting unchanged. Unchecking always writes and notifies.
                        if (isChecked && !clickSoundManager.hasVibrator()) {
                            spinnerHolder.getCheckbox().setOnCheckedChangeListener(null);
                            spinnerHolder.getCheckbox().setChecked(false);
                            spinnerHolder.getCheckbox().setOnCheckedChangeListener(this);
                            toastUtils.showErrorDialog(buttonView.getContext(), R.string.no_vibrator_error);
                        } else {
                            getSettings().setVibrate(isChecked);
                            updated();
                        }
                    }
                });

                // Parallel arrays: sound_values[i] is stored when label i is chosen, so both
                // resources need the same length and order.
                final List<Integer> values = Lists.newArrayList(Ints.asList(activity.getResources().getIntArray(R.array.sound_values)));
                //created separate instance of adapter - we have to have different ones for each spinner
                SimpleArrayAdapter simpleArrayAdapter2 = SimpleArrayAdapter_.getInstance_(activity);
                simpleArrayAdapter2.setSpinner(spinnerHolder.getSpinner());
                spinnerHolder.getSpinner().setAdapter(simpleArrayAdapter2.setElements(Lists.newArrayList(activity.getResources().getStringArray(R.array.sound_labels))));

                // Index of the stored sound among the values; indexOf gives -1 when it is not
                // among them.
                spinnerHolder.getSpinner().setSelection(values.indexOf(getSettings().getSound()));
                spinnerHolder.getSpinner().setOnItemSelectedListener(new Spinner.OnSpinnerItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        getSettings().setSound(values.get(position));
                        updated();
                    }

                });
                break;
            case Volume:
                SliderHolder sliderHolder1 = (SliderHolder) holder;
                sliderHolder1.showInfo(R.string.set_synth_vol);
                sliderHolder1.getTitle().setText(R.string.sett_volume);
                sliderHolder1.getButton().setText((R.string.sett_test));
                sliderHolder1.getButton().setVisibility(View.VISIBLE);
                sliderHolder1.getText().setVisibility(View.GONE);

                // 0–100 maps to volume 0.0–1.0; e.g. a stored 0.75 gives progress 75.
                sliderHolder1.getSeekBar().setMax(100);
                sliderHolder1.getSeekBar().setOnSeekBarChangeListener(null);
                sliderHolder1.getSeekBar().setProgress((int) (getSettings().getVolume() * 100));
                setReadTempoText(sliderHolder1.getText());

                sliderHolder1.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Each move sets the device volume right away, as well as writing the
                        // stored setting.
                        float vol = progress / 100.f;
                        androidUtils.setDeviceVolume(vol);
                        getSettings().setVolume(vol);
                        updated();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                sliderHolder1.getButton().setOnClickListener(v -> testVolume());
                break;

            case Tempo:
                SliderHolder sliderHolder = (SliderHolder) holder;
                sliderHolder.showInfo(R.string.set_synth_tempo);
                sliderHolder.getTitle().setText(R.string.sett_speech_tempo);
                sliderHolder.getButton().setText((R.string.sett_test));
                sliderHolder.getButton().setVisibility(View.VISIBLE);
                sliderHolder.getText().setVisibility(View.VISIBLE);

                // 0-24
                sliderHolder.getSeekBar().setMax(24);
                sliderHolder.getSeekBar().setOnSeekBarChangeListener(null);
                // Tempo is stored as (progress-12)/36, so 0–24 covers -1/3 to +1/3, with 12 as
                // normal speed. A tempo of 0.25 gives progress 21, and progress 24 reads back as
                // 0.333, shown as "+33%".
                sliderHolder.getSeekBar().setProgress((int) (12 + (36 * getSettings().getTempo())));
                setReadTempoText(sliderHolder.getText());


                sliderHolder.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The label is refreshed before the owner is notified, which is the
                        // reverse of the pause and delay rows.
                        getSettings().setTempo(((float) (progress) - 12.f) / 36.f);
                        setReadTempoText(sliderHolder.getText());
                        updated();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                sliderHolder.getButton().setOnClickListener(v -> testTempo());
                break;

            case Delay:
                SliderHolder sliderHolder0 = (SliderHolder) holder;
                sliderHolder0.showInfo(R.string.set_synth_delay);
                sliderHolder0.getTitle().setText(R.string.sett_speech_delay);
                // Delay has no test button, only the value text.
                sliderHolder0.getButton().setVisibility(View.GONE);
                sliderHolder0.getText().setVisibility(View.VISIBLE);

                // 0–20 maps to 0–10 s in 0.5 s steps: progress = delay*20/10, so 3.5 s gives 7,
                // and 7/20*10 gives back 3.5 s.
                sliderHolder0.getSeekBar().setMax(20);
                sliderHolder0.getSeekBar().setOnSeekBarChangeListener(null);
                sliderHolder0.getSeekBar().setProgress((int) ((getSettings().getDelay() * 20) / 10));
                setDelayText(sliderHolder0.getText());
                sliderHolder0.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        getSettings().setDelay(progress / 20.f * 10.f);
                        updated();
                        setDelayText(sliderHolder0.getText());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                break;

            case PauseWord:
                CheckboxHolder checkboxHolder = (CheckboxHolder) holder;
                checkboxHolder.showInfo(R.string.set_pause_word_info);
                checkboxHolder.getTitle().setText(R.string.sett_pause_word);
                checkboxHolder.getCheckBox().setText((R.string.sett_pause_word_checkbox_text));

                // Detached so setChecked on a recycled row does not write through an earlier row's
                // callback.
                checkboxHolder.getCheckBox().setOnCheckedChangeListener(null);
                checkboxHolder.setChecked(getSettings().getPauseWord());

                checkboxHolder.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
                    getSettings().setPauseWord(isChecked);
                    updated();
                });
                break;
            case ClearRecordings:
                ButtonHolder buttonHolder = (ButtonHolder) holder;
                buttonHolder.showInfo(R.string.sett_speech_info_clear_all_recs);
                buttonHolder.getTitle().setText("Kasowanie własnych nagrań");
                buttonHolder.getButton().setText("Kasuj wszystkie nagrania");
                buttonHolder.getButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only confirming starts the recordings clear on the activity; cancel and
                        // dismiss do nothing.
                        toastUtils4ListAdapter.showOkCancelDialog(activity, activity.getResources().getString(R.string.sett_speech_confirm_clear_all_recs), new ToastUtils.OnYesNoClicked() {
                            @Override
                            public void yes() {
                                activity.startRecordingsClear();
                            }

                            @Override
                            public void dismiss() {
                            }

                            @Override
                            public void no() {
                            }
                        }, false);
                    }
                });

                break;
            case NativeTTSInfoHeader:
                HeaderHolder headerHolder5 = (HeaderHolder) holder;
                headerHolder5.setText(R.string.tts_settings_info_header);
                break;

            case NativeTTSInfo1:
                InfoHolder infoHolder1a = (InfoHolder) holder;
                // Diagnostic rows format a resource string with text from the voices manager or
                // preferences; the last-refresh row passes "n/a" as the getOr default.
                infoHolder1a.setText(R.string.tts_settings_info_internal, voicesManager.dump());
                break;
            case NativeTTSInfo2:
                InfoHolder infoHolder2a = (InfoHolder) holder;
                infoHolder2a.setText(R.string.tts_settings_info_last_refresh, preferencesManager.lastNativeSpeechInit().getOr("n/a"));
                break;
            case NativeTTSInfo3:
                InfoHolder infoHolder3a = (InfoHolder) holder;
                infoHolder3a.setText(R.string.tts_settings_info_error_codes, voicesManager.getSpeechErrorCodesAsString());
                break;
            case NativeTTSInfo4:
                InfoHolder infoHolder4a = (InfoHolder) holder;
                infoHolder4a.setText(R.string.tts_settings_info_other, voicesManager.getAdditionalInfo());
                break;
            default:
                // Every current OptionType has a case, so this is reached only for a kind added
                // without one.
                throw new RuntimeException("unsupported item " + items.get(position));
        }
    }

    protected void testVolume() {
        // Speaks the volume as a whole percent, truncated, e.g. 0.756 becomes "75%".
        say(activity.getString(R.string.speech_settings_test_volume) + " " + (int) (getSettings().getVolume() * 100) + "%");
    }

    /**
     * Signed percent of the tempo offset, truncated toward zero: 0.333 gives "+33%", -0.25 gives
     * "-25%", and 0 gives "0%" with no sign.
     */
    public String getReadTempoText() {
        int perc = (int) (100 * getSettings().getTempo());
        String v = perc + "%";
        return perc > 0 ? "+" + v : v;
    }

}
