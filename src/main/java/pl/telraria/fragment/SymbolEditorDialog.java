/*
 * A dialog fragment for creating or editing one symbol, whose form is filled from a Params object.
 * Every edit writes back into params and calls bind(), which rebuilds a preview Symbol through
 * SymbolUtils and shows it in an embedded SymbolView. Image, audio and colour choices come from
 * child dialogs opened with fixed tags, and their results arrive as EventBus events matched by
 * those tags. select() hands the finished params, together with the fragment's tag, to the parent
 * OnSymbolUpdatedListener. setup() needs tag, params, symbolAdapter and the views to be set first.
 */
package pl.telraria.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import junit.framework.Assert;

import org.apache.commons.codec.binary.Base64;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcel;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import pl.telraria.activity.DialogHandlingActivity;
import pl.telraria.adapter.SymbolAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.SynthManager;
import pl.telraria.model.Symbol;
import pl.telraria.utils.AfterTextChangedListener;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.ColorHelper;
import pl.telraria.utils.OnProgressChangedListener;
import pl.telraria.utils.SymbolUtils;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.ColorButton;
import pl.telraria.view.SymbolView;
import pl.telraria.view.SymbolView_;
import pl.telraria.view.Toolbar;

import timber.log.Timber;

public class SymbolEditorDialog extends BaseDialogFragment {

    /**
     * Receives the finished edit. The tag tells the parent which editor instance produced the
     * params.
     */
    public interface OnSymbolUpdatedListener {
        void onSymbolChanged(String tag, Params params);
    }

    /**
     * Child dialogs are shown under these tags, and each onEvent method ignores events carrying
     * another tag, so results from unrelated pickers never change this symbol.
     */
    public static final String IMAGE_PICKER_TAG = SymbolEditorDialog.class + "_imge_picker_tag";
    public static final String AUDIO_RECORDER_TAG = SymbolEditorDialog.class + "_audio_recorder_tag";

    private static final String TEXT_COLOR_TAG = SymbolEditorDialog.class + "_text_color_tag";
    private static final String BKG_COLOR_TAG = SymbolEditorDialog.class + "_bkg_color_tag";

    protected Toolbar toolbar;
    protected TextView select;

    protected EditText title;
    protected EditText readAs;

    protected CheckBox moreOptions;

    protected View moreOptionsBox;
    protected SeekBar fontScale;
    protected TextView fontScaleText;
    protected CheckBox textAsIs;
    protected CheckBox onlyText;

    protected RadioGroup grammarGroup;

    protected RadioButton grammar_0;
    protected RadioButton grammar_1;
    protected RadioButton grammar_2;
    protected RadioButton grammar_3;
    protected RadioButton grammar_4;
    protected RadioButton grammar_5;

    protected CheckBox playRecordedAudio;
    protected ColorButton textColor;
    protected ColorButton backgroundColor;
    protected SymbolView symbol;
    protected FrameLayout symbolContainer;

    protected CheckBox isFolder;
    protected CheckBox addToDialog;
    protected CheckBox dontSayName;

    protected String tag;
    protected Params params;
    /**
     * When true, the folder-related options are hidden and params is forced to be a non-folder in
     * setup().
     */
    protected boolean noBoardAllowed;

    protected AndroidUtils androidUtils;

    protected ColorHelper colorHelper;

    protected SymbolUtils symbolUtils;

    protected SynthManager synthManager;

    protected ToastUtils toastUtils;

    protected SymbolAdapter symbolAdapter;

    /**
     * Applied to both colour buttons in setup().
     */
    protected int elevation;

    /**
     * Looks up the listener through findParent. select() calls it without a null check.
     */
    protected OnSymbolUpdatedListener getParent() {
        return findParent(OnSymbolUpdatedListener.class);
    }

    protected void cancel() {
        dismiss();
    }

    protected void select() {

        // A symbol with an image needs a non-blank title. For example, with an image set and a
        // title of "  ", the trimmed text is empty, so a short warning is shown and the dialog
        // stays open.
        if (!TextUtils.isEmpty(params.image) && title.getText().toString().trim().isEmpty()) {

            toastUtils.displayShort(getString(R.string.empty_text_warning));
            return;
        }
        // params already holds the current form text, because every title or spoken-name edit runs
        // bind().
        getParent().onSymbolChanged(tag, params);
        dismiss();
    }

    protected void setup() {
        // tag must be set before setup runs, since select() passes it back to the parent.
        Assert.assertNotNull(tag);
        Timber.i("FIRE " + getClass() + " " + tag);

        toolbar.setNavigationOnClickListener(view -> dismiss());
        // An empty title is treated as a new symbol; otherwise the toolbar reads as an edit.
        if (TextUtils.isEmpty(params.getTitle())) {
            toolbar.setTitle(R.string.new_symbol);
        }else{
            toolbar.setTitle(R.string.edit_symbol);
        }

        // The provider has no list. It exists so that tapping the preview plays its audio, and it
        // keeps checkboxes invisible.
        symbolAdapter.setProvider(new SymbolAdapter.Provider() {
            @Override
            public int countSymbols() {
                return 0;
            }

            @Override
            public Symbol getSymbol(int position) {
                return null;
            }

            @Override
            public void moveItem(int fromPosition, int toPosition) {

            }

            @Override
            public void symbolClicked(View symbol, Symbol clickedSymbol) {
                if (clickedSymbol.hasAudio()) {
                    synthManager.playAudioB64(clickedSymbol.getAudioB64());
                }
            }

            @Override
            public void onCheckChanged(Symbol symbol, boolean checked) {

            }

            @Override
            public SymbolView.SymbolListener.CheckboxState getCheckboxState(Symbol symbol) {
                return SymbolView.SymbolListener.CheckboxState.Invisible;
            }
        });

        // The preview view is created here, and bind() calls symbol.setup, so bind must not run
        // before this line.
        symbol = SymbolView_.build(getContext(), null, symbolAdapter);
        symbolContainer.addView(symbol);

        title.setText(params.getTitle());
        readAs.setText(params.getSpokenName());

        // The extra options box starts expanded only when a spoken name exists. This reads readAs,
        // so it has to follow the setText above.
        moreOptions.setChecked(hasMoreOptions());
        moreOptionsBox.setVisibility(moreOptions.isChecked() ? View.VISIBLE : View.GONE);
        moreOptions.setOnCheckedChangeListener((compoundButton, b) -> {
            moreOptionsBox.setVisibility(b ? View.VISIBLE : View.GONE);
        });

        updatePlayRecordedButton();

        playRecordedAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already toggled the box. If it became checked, there was no audio,
                // so the recorder opens and the box reverts until OnAudioRecorded arrives and
                // updatePlayRecordedButton checks it again. If it became unchecked, the recording
                // is dropped.
                if (playRecordedAudio.isChecked()) {
                    recordAudio();
                    playRecordedAudio.setChecked(false);
                } else {
                    params.audioB64 = null;
                    bind();
                }
            }
        });

        // colorHelper turns the stored, possibly null, colour into the colour shown on the button.
        textColor.setColor(colorHelper.getTextColor(params.getTextColor()));
        textColor.setSelected(false);
        textColor.setElevation(elevation);
        textColor.setOnClickListener(view -> {
            // The picker opens on the current colour, and its result returns as OnColorSelected
            // tagged TEXT_COLOR_TAG.
            ColorPickerFragment_.FragmentBuilder_ builder = ColorPickerFragment_.builder().
                    color(textColor.getColor());
            String tag = TEXT_COLOR_TAG;
            builder.tag(tag).build()
                    .show(getActivity().getSupportFragmentManager(), tag);
        });
        backgroundColor.setColor(colorHelper.getBackgroundColor(params.getBackgroundColor()));
        backgroundColor.setSelected(false);
        backgroundColor.setElevation(elevation);
        backgroundColor.setOnClickListener(view -> {
            ColorPickerFragment_.FragmentBuilder_ builder = ColorPickerFragment_.builder().
                    color(backgroundColor.getColor());
            String tag = BKG_COLOR_TAG;
            builder.tag(tag).build()
                    .show(getActivity().getSupportFragmentManager(), tag);
        });

        // In noBoardAllowed mode the three folder checkboxes are hidden and isFolder is stored as
        // false, so bind() keeps addToDialog and dontSayName hidden too.
        if (noBoardAllowed) {
            isFolder.setVisibility(View.GONE);
            addToDialog.setVisibility(View.GONE);
            dontSayName.setVisibility(View.GONE);
            params.setIsFolder(false);
        } else {
            isFolder.setVisibility(View.VISIBLE);
            addToDialog.setVisibility(View.VISIBLE);
            dontSayName.setVisibility(View.VISIBLE);
            isFolder.setChecked(params.getIsFolder() == null ? false : params.getIsFolder());
            isFolder.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Unmarking an existing folder needs confirmation first
                if (params.isFolder() && !isChecked) {
                    // The checkbox is put back to checked at once. This re-enters the listener
                    // with isChecked true, which keeps params.isFolder true. It becomes unchecked
                    // only if the user answers yes.
                    buttonView.setChecked(!isChecked);
                    toastUtils.showYesNoDialog(getActivity(), R.string.editor_disconnect_question, new ToastUtils.OnYesNoClicked() {
                        @Override
                        public void yes() {
                            params.setIsFolder(false);
                            buttonView.setChecked(false);
                            bind();
                        }

                        @Override
                        public void no() {
                        }

                        @Override
                        public void dismiss() {
                        }
                    }, true);
                } else {
                    params.setIsFolder(isChecked);
                }

                // bind() updates the visibility of addToDialog and dontSayName, which follow
                // isFolder.
                bind();
            });

            // In setup, each checkbox and the seek bar get their initial state before their
            // listener is attached, so restoring values does not fire the listeners.
            addToDialog.setChecked(params.isAddToDialog());
            addToDialog.setOnCheckedChangeListener((b, checked) -> {
                params.setAddToDialog(checked);
                bind();
            });

            dontSayName.setChecked(params.isDontSayName());
            dontSayName.setOnCheckedChangeListener((b, checked) -> {
                params.setDontSayName(checked);
                bind();
            });

            // Detach the listener while restoring the saved selection
            grammarGroup.setOnCheckedChangeListener(null);
            // A null grammar, or any value outside 1 to 5, selects grammar_0.
            if (params.getGrammar() == null) {
                grammar_0.setChecked(true);
            } else {
                switch (params.getGrammar()) {
                    case 1:
                        grammar_1.setChecked(true);
                        break;
                    case 2:
                        grammar_2.setChecked(true);
                        break;
                    case 3:
                        grammar_3.setChecked(true);
                        break;
                    case 4:
                        grammar_4.setChecked(true);
                        break;
                    case 5:
                        grammar_5.setChecked(true);
                        break;
                    case 0:
                    default:
                        grammar_0.setChecked(true);
                        break;
                }
            }
            // Grammar changes update params without calling bind(), so the preview is not redrawn
            // for them.
            grammarGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    params.setGrammar(mapGrammarToModel(i));
                }
            });
        }

        // Title and spoken-name edits both end in bind(), which copies the trimmed text into
        // params.
        title.addTextChangedListener(new AfterTextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                titleChanged();
            }
        });

        readAs.addTextChangedListener(new AfterTextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                readAsChanged();
            }
        });

        // colorHelper converts the stored scale to a seek bar position. Moving the bar converts
        // back with the bar's maximum and redraws the preview.
        fontScale.setProgress(colorHelper.getProgressFromFontScale(fontScale, params.getTextScale()));
        fontScale.setOnSeekBarChangeListener(new OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean b) {

                float scale = colorHelper.getFontScale(p, seekBar.getMax());
                params.setTextScale(scale);
                bind();
            }
        });

        textAsIs.setChecked(params.getTextAsIs() == null ? false : params.getTextAsIs());
        textAsIs.setOnCheckedChangeListener((ba, checked) -> {
            params.setTextAsIs(checked);
            bind();
        });

        onlyText.setChecked(params.getOnlyText() == null ? false : params.getOnlyText());
        onlyText.setOnCheckedChangeListener((ba, checked) -> {
            params.setOnlyText(checked);
            bind();
        });

        // This final bind copies the initial title and spoken name into params and draws the first
        // preview.
        bind();
    }

    private void updatePlayRecordedButton() {
        // An empty string counts as no recording, the same as null.
        playRecordedAudio.setChecked(params.getAudioB64() != null && !params.getAudioB64().isEmpty());
    }

    private boolean hasMoreOptions() {
        return !TextUtils.isEmpty(getString(readAs));
    }

    /**
     * bind() is called after every change. It copies the trimmed title and spoken name into
     * params, with blank becoming null. It shows the folder-only options only for folders,
     * rebuilds and shows the preview, and updates the font scale percentage label.
     */
    private void bind() {
        params.setTitle(getString(title));
        params.setSpokenName(getString(readAs));

        addToDialog.setVisibility(params.isFolder() ? View.VISIBLE : View.GONE);
        dontSayName.setVisibility(params.isFolder() ? View.VISIBLE : View.GONE);

        Symbol model = symbolUtils.create(params);

        symbol.setup(model);

        fontScaleText.setText(getString(R.string.editor_font_scale_text,
                colorHelper.getFontScalePercentText(params.getTextScale())));

    }

    /**
     * Trims the text and turns blank into null. For example, "  cat " gives "cat", and "   " gives
     * null.
     */
    private String getString(EditText editText) {
        String str = editText.getText().toString().trim();
        return TextUtils.isEmpty(str) ? null : str;
    }

    protected void titleChanged() {
        bind();
    }

    protected void readAsChanged() {
        bind();
    }

    protected void changeImage() {
        ImagePicker_.FragmentBuilder_ fragmentBuilder = ImagePicker_.builder();
        String tag = IMAGE_PICKER_TAG;
        fragmentBuilder.tag(tag).build().show(getActivity().getSupportFragmentManager(), tag);
    }

    protected void recordAudio() {
        AudioRecordFragment_.FragmentBuilder_ fragmentBuilder = AudioRecordFragment_.builder();
        String tag = AUDIO_RECORDER_TAG;
        fragmentBuilder.tag(tag).build().show(getActivity().getSupportFragmentManager(), tag);
    }

    @Subscribe
    public void onEvent(DialogHandlingActivity.OnImageSelected event) {
        if (!IMAGE_PICKER_TAG.equals(event.getTag())) {
            return;
        }
        Timber.i("XXTITLE " + event.getTitle());
        this.params.setImage(event.getImage());
        // The picker's title is used only when the user has not typed one. Setting it also fires
        // titleChanged, which runs bind().
        if (TextUtils.isEmpty(title.getText())) {
            title.setText(event.getTitle());
        }

        bind();
    }

    @Subscribe
    public void onEvent(DialogHandlingActivity.OnAudioRecorded event) {
        if (!AUDIO_RECORDER_TAG.equals(event.getTag())) {
            return;
        }
        // The raw recorded buffer is stored as a Base64 string in params. The checkbox is then
        // re-synced so it shows that audio exists.
        String audioB64 = Base64.encodeBase64String(event.getBuffer());
        this.params.setAudioB64(audioB64);
        updatePlayRecordedButton();
        bind();
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden while the title view still exists.
        androidUtils.hideKeyboard(title);
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(DialogHandlingActivity.OnColorSelected event) {

        // The event is matched against the two colour tags, and any other tag is ignored. Both
        // params and the button are updated, so the button and the preview show the same colour.
        if (TEXT_COLOR_TAG.equals(event.getTag())) {
            this.params.setTextColor(event.getColor());
            textColor.setColor(event.getColor());
            bind();
        } else if (BKG_COLOR_TAG.equals(event.getTag())) {
            this.params.setBackgroundColor(event.getColor());
            backgroundColor.setColor(event.getColor());
            bind();
        }
    }

    /**
     * Maps the checked radio button id to a grammar number from 0 to 5. Any other id, including
     * the -1 a RadioGroup reports when nothing is checked, maps to 0.
     */
    private int mapGrammarToModel(int i) {
        switch (i) {
            case R.id.grammar_1:
                return 1;
            case R.id.grammar_2:
                return 2;
            case R.id.grammar_3:
                return 3;
            case R.id.grammar_4:
                return 4;
            case R.id.grammar_5:
                return 5;
            case R.id.grammar_0:
            default:
                return 0;
        }
    }

    /**
     * The editor's state, serializable by Parceler, with its accessors, builder and constructors
     * supplied by Lombok. Every field is boxed, so null means "not set". For a Boolean field
     * Lombok's getter is named getIsFolder and so on, which the dialog uses where null must be
     * handled.
     */
    @Parcel
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    @Getter
    @Setter
    public static class Params {

        protected Long id;
        protected String title;
        protected String image;
        protected String spokenName;
        protected Integer textColor;
        protected Integer backgroundColor;
        protected Float textScale;
        protected Boolean isFolder;
        protected Boolean addToDialog;
        protected Boolean dontSayName;
        protected Boolean textAsIs;
        protected Boolean onlyText;
        protected Integer grammar;
        protected String audioB64;

        /**
         * These null-safe primitive accessors return false for null; setup() and bind() rely on
         * them.
         */
        public boolean isFolder() {
            return isFolder == null ? false : isFolder;
        }

        public boolean isAddToDialog() {
            return addToDialog == null ? false : addToDialog;
        }

        public boolean isDontSayName() {
            return dontSayName == null ? false : dontSayName;
        }
    }

}
