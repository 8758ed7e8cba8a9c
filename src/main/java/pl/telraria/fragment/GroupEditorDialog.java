/*
 * Dialog for editing how a group is displayed: text color, background color and text scale, shown
 * live on a single preview SymbolView. setup wires the controls and runs after GroupEditorDialog_
 * has injected views, helpers, tag and params. Every control writes straight into params and then
 * calls bind, which rebuilds the preview from params. Colors come back from a separate picker
 * fragment as OnColorSelected events, routed to the right button by tag. select hands tag and
 * params to the parent listener and dismisses; cancel and the toolbar navigation just dismiss.
 */
package pl.telraria.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import junit.framework.Assert;

import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcel;

import pl.telraria.activity.DialogHandlingActivity;
import pl.telraria.adapter.SymbolAdapter;
import pl.telraria.app.R;
import pl.telraria.model.Symbol;
import pl.telraria.utils.ColorHelper;
import pl.telraria.utils.ImageLoaderBridge;
import pl.telraria.utils.OnProgressChangedListener;
import pl.telraria.utils.SymbolUtils;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.ColorButton;
import pl.telraria.view.SymbolView;
import pl.telraria.view.SymbolView_;
import pl.telraria.view.Toolbar;

import timber.log.Timber;

public class GroupEditorDialog extends BaseDialogFragment {
    /**
     * Both tags include the class name, so results from pickers opened here can be told apart from
     * other pickers. The two tags differ so that onEvent knows which button a picked color belongs
     * to.
     */
    private static final String TEXT_COLOR_TAG = String.valueOf(GroupEditorDialog.class) + "_text_color_tag";
    private static final String BKG_COLOR_TAG = String.valueOf(GroupEditorDialog.class) + "_bkg_color_tag";

    /**
     * Receives the caller's tag together with the edited params, letting one parent tell several
     * edit requests apart.
     */
    public interface OnSymbolUpdatedListener {
        void onGroupChanged(String tag, Params params);
    }

    protected ColorHelper colorHelper;

    protected SymbolAdapter symbolAdapter;

    protected ToastUtils toastUtils;

    protected SymbolUtils symbolUtils;

    /**
     * Identifies the edit request to the parent; setup asserts it is non-null.
     */
    protected String tag;

    /**
     * Edited in place by every control, and the same object is passed to onGroupChanged.
     */
    protected Params params;

    protected Toolbar toolbar;

    protected TextView select;

    protected TextView fontScaleText;

    protected SeekBar fontScale;

    protected FrameLayout symbolContainer;

    protected SymbolView symbol;

    protected ColorButton textColor;

    protected ColorButton backgroundColor;

    /**
     * Elevation in pixels, applied to both color buttons.
     */
    protected int elevation;

    protected ImageLoaderBridge imageLoaderBridge;

    /**
     * select calls onGroupChanged on this result without a null check, so a parent implementing
     * OnSymbolUpdatedListener has to be found.
     */
    protected OnSymbolUpdatedListener getParent() {
        return (OnSymbolUpdatedListener) findParent(OnSymbolUpdatedListener.class);
    }

    protected void cancel() {
        dismiss();
    }

    /**
     * Reports the params as they are now. Any value the user never touched stays as it arrived,
     * which may be null.
     */
    protected void select() {
        getParent().onGroupChanged(tag, params);
        dismiss();
    }

    /**
     * Precondition: the view fields, helpers and params are already assigned, since each is
     * dereferenced below. A missing tag fails the assertion with an error.
     */
    protected void setup() {
        Assert.assertNotNull(tag);
        Timber.i("FIRE " + this.getClass() + " " + tag);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupEditorDialog.this.dismiss();
            }
        });
        // The adapter only renders the single preview symbol, so the provider holds no items
        symbolAdapter.setProvider(new SymbolAdapter.Provider() {
            @Override
            public int countSymbols() {
                return 0;
            }

            @Override
            public void symbolClicked(View v, Symbol symbol) {

            }

            @Override
            public void moveItem(int from, int to) {

            }

            @Override
            public SymbolView.SymbolListener.CheckboxState getCheckboxState(Symbol symbol) {
                return SymbolView.SymbolListener.CheckboxState.Invisible;
            }

            @Override
            public void onCheckChanged(Symbol symbol, boolean checked) {

            }

            @Override
            public Symbol getSymbol(int position) {
                return null;
            }
        });
        // The preview view is created here, before the first bind, because bind calls
        // symbol.setup.
        symbol = SymbolView_.build(getContext(), null, symbolAdapter);
        symbolContainer.addView(symbol);
        // The stored text color may be null. The button shows whatever colorHelper returns for it,
        // while params keeps its value until a color is picked.
        textColor.setColor(colorHelper.getTextColor(params.getTextColor()));
        textColor.setSelected(false);
        textColor.setElevation(elevation);
        textColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the button's current color. Its result does not return
                // through this listener but through onEvent, matched on TEXT_COLOR_TAG.
                ColorPickerFragment_.builder()
                        .color(textColor.getColor())
                        .tag(TEXT_COLOR_TAG)
                        .build().show(getActivity().getSupportFragmentManager(), TEXT_COLOR_TAG);
            }
        });
        backgroundColor.setColor(colorHelper.getBackgroundColor(params.getBackgroundColor()));
        backgroundColor.setSelected(false);
        backgroundColor.setElevation(elevation);
        backgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerFragment_.builder()
                        .color(backgroundColor.getColor())
                        .tag(BKG_COLOR_TAG)
                        .build().show(getActivity().getSupportFragmentManager(), BKG_COLOR_TAG);
            }
        });
        // The seek bar is positioned before its listener is attached. As a result, this initial
        // setProgress does not write a scale into params.
        fontScale.setProgress(colorHelper.getProgressFromFontScale(fontScale, params.getTextScale()));
        fontScale.setOnSeekBarChangeListener(new OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The scale is derived from progress relative to the bar's maximum, stored into
                // params, and then shown by bind.
                float fontScale = colorHelper.getFontScale(progress, seekBar.getMax());
                params.setTextScale(fontScale);
                bind();
            }
        });
        // First bind, so the label and preview show the starting values before any change.
        bind();
    }

    /**
     * Builds a new Symbol from the current params on every call, with a fixed title and edit icon.
     * It is called after each change so the label and preview follow params.
     */
    private void bind() {
        fontScaleText.setText(getString(R.string.editor_font_scale_text, colorHelper.getFontScalePercentText(params.getTextScale())));
        symbol.setup(Symbol.builder()
                .backgroundColor(params.getBackgroundColor())
                .textColor(params.getTextColor())
                .textScale(params.getTextScale())
                .title(getString(R.string.group_edit))
                .image(imageLoaderBridge.resourceUri(R.drawable.ic_edit_128))
                .build());

    }

    /**
     * Events whose tag matches neither color tag are ignored. Both params and the button are
     * updated, so reopening the picker starts from the newly picked color.
     */
    @Subscribe
    public void onEvent(DialogHandlingActivity.OnColorSelected selected) {
        if (TEXT_COLOR_TAG.equals(selected.getTag())) {
            params.setTextColor(selected.getColor());
            textColor.setColor(selected.getColor());
            bind();
        } else if (BKG_COLOR_TAG.equals(selected.getTag())) {
            params.setBackgroundColor(selected.getColor());
            backgroundColor.setColor(selected.getColor());
            bind();
        }
    }


    /**
     * Serialized by GroupEditorDialog$Params$$Parcelable, which reads and writes these fields
     * directly and creates instances through the no-argument constructor.
     */
    @Parcel
    public static class Params {
        /**
         * The dialog never reads or changes ids; they are carried through unchanged to
         * onGroupChanged.
         */
        protected List<Long> ids;
        protected Integer textColor;
        protected Integer backgroundColor;
        protected Float textScale;

        public void setBackgroundColor(Integer backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setIds(List<Long> ids) {
            this.ids = ids;
        }

        public void setTextColor(Integer textColor) {
            this.textColor = textColor;
        }

        public void setTextScale(Float textScale) {
            this.textScale = textScale;
        }

        public static ParamsBuilder builder() {
            return new ParamsBuilder();
        }

        public Params(List<Long> ids, Integer textColor, Integer backgroundColor, Float textScale) {
            this.ids = ids;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.textScale = textScale;
        }

        public Params() {
        }

        public List<Long> getIds() {
            return ids;
        }

        public Integer getTextColor() {
            return textColor;
        }

        public Integer getBackgroundColor() {
            return backgroundColor;
        }

        public Float getTextScale() {
            return textScale;
        }


        /**
         * Any value not set on the builder stays null in the built Params.
         */
        public static class ParamsBuilder {
            private List<Long> ids;
            private Integer textColor;
            private Integer backgroundColor;
            private Float textScale;

            ParamsBuilder() {
            }

            public ParamsBuilder backgroundColor(Integer backgroundColor) {
                this.backgroundColor = backgroundColor;
                return this;
            }

            public Params build() {
                return new Params(ids, textColor, backgroundColor, textScale);
            }

            public ParamsBuilder ids(List<Long> ids) {
                this.ids = ids;
                return this;
            }

            public ParamsBuilder textColor(Integer textColor) {
                this.textColor = textColor;
                return this;
            }

            public ParamsBuilder textScale(Float textScale) {
                this.textScale = textScale;
                return this;
            }

            @Override
            public String toString() {
                return "GroupEditorDialog.Params.ParamsBuilder(ids=" + this.ids + ", textColor=" + this.textColor + ", backgroundColor=" + this.backgroundColor + ", textScale=" + this.textScale + ")";
            }
        }
    }

}
