/*
 * Lets the user try speech synthesis: pick one of the Polish native voices, type a sentence and
 * play it with a chosen pitch and tempo. Five pitch/tempo presets are chosen by radio buttons
 * whose tags hold the preset index, and the seek bars and edit fields set actualPitch and
 * actualTempo. Each change of a current value is written into its edit field, whose watcher stores
 * it into the checked button's preset, so presets follow what the user last set. setup must run
 * after the views are bound.
 */
package pl.telraria.fragment;

import android.speech.tts.Voice;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.telraria.app.R;
import pl.telraria.manager.VoicesManager;
import pl.telraria.utils.ToastUtils;

@EFragment(R.layout.gm_speech)
public class GMSpeechFragment extends Fragment {

    @Bean
    protected VoicesManager voicesManager;

    @Bean
    protected ToastUtils toastUtils;
    @ViewById(R.id.tvToSay)
    protected EditText tvToSay;
    @ViewById(R.id.etPitch)
    protected EditText etPitch;
    @ViewById(R.id.etTempo)
    protected EditText etTempo;
    @ViewById(R.id.speechButton)
    protected Button speechButton;
    @ViewById(R.id.listViewVoices)
    protected ListView listViewVoices;
    @ViewById(R.id.tvVoiceLoaded)
    protected TextView tvVoiceLoaded;
    @ViewById(R.id.sbPitch)
    protected SeekBar sbPitch;
    @ViewById(R.id.sbTempo)
    protected SeekBar sbTempo;
    @ViewById(R.id.radioGroup)
    protected RadioGroup radioGroup;

    private ArrayAdapter<String> adapter;
    private List<Voice> voices;
    /**
     * Preset values, one pair for each radio-button tag from 0 to 4; at start only the pitch
     * differs between presets.
     */
    private Float pitch0, pitch1, pitch2, pitch3, pitch4;
    private Float tempo0, tempo1, tempo2, tempo3, tempo4;
    /**
     * The values passed to the speech call; radio, seek-bar and edit-field changes all land here.
     */
    private Float actualPitch, actualTempo;
    /**
     * Default of 1.0 for both, used for preset 0, for every preset's tempo and for the seek bars'
     * start position.
     */
    private Float defPitch, defTempo;

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    private void initializeNumbers() {
        defPitch = 1F;
        defTempo = 1F;

        pitch0 = defPitch;
        tempo0 = defTempo;
        pitch1 = 0.1F;
        tempo1 = defTempo;
        pitch2 = 0.5F;
        tempo2 = defTempo;
        pitch3 = 1.5F;
        tempo3 = defTempo;
        pitch4 = 2F;
        tempo4 = defTempo;
    }

    @AfterViews
    public void setup() {

        initializeNumbers();

        actualPitch = pitch0;
        actualTempo = tempo0;

        // These calls run before the text watchers are attached further down, so this first fill
        // of the edit fields copies into no preset.
        updateActualPitch(actualPitch);
        updateActualTempo(actualTempo);

        voices = voicesManager.getPolishNativeVoices();
        List<String> strings = new ArrayList<>();
        for (Voice voice : voices) {
            strings.add(voice.getName());
        }
        // The list items are voice names only; the click handler maps a name back to its Voice
        // through getVoice.
        adapter = new ArrayAdapter<>(getContext(), R.layout.listitem_text, carbon.R.id.text, strings);
        listViewVoices.setAdapter(adapter);

        listViewVoices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
                final String item = (String) parent.getItemAtPosition(position);

                toastUtils.displayShort(item);

                // With duplicate names the first Voice of that name is chosen; the label then
                // shows whatever the manager reports as its current voice.
                voicesManager.setNativeVoice(getVoice(item));
                tvVoiceLoaded.setText(voicesManager.getCurrentNativeVoice().getName());
            }
        });

        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the edited text as a one-element list, using the tempo and pitch current
                // at the moment of the click.
                voicesManager.getVoicesNativeManger().sayTest(Collections.singletonList(tvToSay.getText().toString()), actualTempo, actualPitch);
            }
        });

        //creating list of RadioButtons
        int radioButtonsNumber = this.radioGroup.getChildCount();
        // Collected once so the text watchers can find the checked button; children that are not
        // RadioButtons are skipped.
        ArrayList<RadioButton> listOfRadioButtons = new ArrayList<>();

        for(int i=0; i<radioButtonsNumber; i++) {
            View child = this.radioGroup.getChildAt(i);
            if (child instanceof RadioButton){
                listOfRadioButtons.add((RadioButton) child);
            }
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
           // The tag must be an integer string; an index outside 0 to 4 leaves the current values
           // as they were, yet they are still rewritten into the edit fields.
           int index = Integer.parseInt(radioGroup.findViewById(checkedId).getTag().toString());
           switch (index) {
               case (0): actualPitch = pitch0; actualTempo = tempo0; break;
               case (1): actualPitch = pitch1; actualTempo = tempo1; break;
               case (2): actualPitch = pitch2; actualTempo = tempo2; break;
               case (3): actualPitch = pitch3; actualTempo = tempo3; break;
               case (4): actualPitch = pitch4; actualTempo = tempo4; break;
           }
            // Writing the fields fires their watchers, which copy the same values back into the
            // newly checked preset.
            updateActualPitch(actualPitch);
            updateActualTempo(actualTempo);
        });



        //seekbar settings
        sbPitch.setMax(40);
        sbPitch.setOnSeekBarChangeListener(null);
        // Progress maps to a value as progress / 20, so the range 0 to 40 gives 0.0 to 2.0 in
        // steps of 0.05, and the default 1.0 starts at 20. The listener is removed first, so this
        // initial setProgress cannot overwrite actualPitch.
        int progress = (int) (20 * defPitch);
        sbPitch.setProgress(progress);
        sbPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 30 gives 1.5, which is shown as "1.5" in etPitch, and that
                // field's watcher then stores 1.5 into the checked preset's pitch.
                actualPitch = 1F * progress / 20;
                updateActualPitch(actualPitch);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sbTempo.setMax(40);
        sbTempo.setOnSeekBarChangeListener(null);
        // Same mapping as for pitch: 20 × 1.0 gives progress 20.
        progress = (int) (20 * defTempo);
        sbTempo.setProgress(progress);
        sbTempo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                actualTempo = 1F * progress / 20;
                updateActualTempo(actualTempo);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        //textviews
        etPitch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or unparsable text, such as a lone "-" or "." while typing, is ignored and
                // leaves actualPitch unchanged.
                if(s.toString().isEmpty()) return;
                try {
                    actualPitch = Float.parseFloat(s.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Only the checked button's preset takes the typed value; when no button is
                // checked, no preset changes, though actualPitch already has.
                for (RadioButton radioBtn : listOfRadioButtons){
                    if (radioBtn.isChecked()){
                        int index = Integer.parseInt(radioBtn.getTag().toString());
                        switch (index) {
                            case (0): pitch0 = actualPitch; break;
                            case (1): pitch1 = actualPitch; break;
                            case (2): pitch2 = actualPitch; break;
                            case (3): pitch3 = actualPitch; break;
                            case (4): pitch4 = actualPitch; break;
                        }
                    }
                }
            }
        });

        etTempo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the pitch watcher for tempo: it ignores empty or unparsable text, sets
                // actualTempo, then stores it into the checked preset.
                if(s.toString().isEmpty()) return;
                try {
                    actualTempo = Float.parseFloat(s.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                for (RadioButton radioBtn : listOfRadioButtons){
                    if (radioBtn.isChecked()){
                        int index = Integer.parseInt(radioBtn.getTag().toString());
                        switch (index) {
                            case (0): tempo0 = actualTempo; break;
                            case (1): tempo1 = actualTempo; break;
                            case (2): tempo2 = actualTempo; break;
                            case (3): tempo3 = actualTempo; break;
                            case (4): tempo4 = actualTempo; break;
                        }
                    }
                }
            }
        });
    }

    /**
     * The Float argument is unboxed here, so a null value would throw; a value of 1F is written as
     * "1.0".
     */
    private void updateActualPitch(float pitch) {
        etPitch.setText(String.valueOf(pitch));
    }

    private void updateActualTempo(float tempo) {
        etTempo.setText(String.valueOf(tempo));
    }

    /**
     * Linear search by exact name that returns null when nothing matches.
     */
    Voice getVoice(String item){
        for (Voice voice : voices) {
            if (voice.getName().equals(item)) return voice;
        }
        return null;
    }
}
