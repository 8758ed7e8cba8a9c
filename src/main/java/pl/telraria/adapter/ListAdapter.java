/*
 * Creates the row views for a RecyclerView list: onCreateViewHolder maps each integer view type to
 * a layout and a holder class, and the abstract class leaves binding and item counting to
 * subclasses. Most holders extend ListItemHolder, which finds optional help icons in the row and
 * shows or hides them from string resource ids. When an icon is tapped, ListItemHolder passes the
 * stored id to a HelpActionProvider, and the adapter's own provider turns it into text shown
 * through mainActivity4ListAdapter. Radio rows form a chain from Radio7Holder down to Radio2Holder
 * that all use one layout, and each constructor in the chain hides one more button, so a row shows
 * two to seven choices. Text helpers that take resource ids read intStrings, so subclasses must
 * assign the protected fields before rows are created or bound.
 */
package pl.telraria.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import carbon.animation.AnimUtils;
import carbon.widget.ImageView;
import carbon.widget.TextView;

import com.google.common.collect.Lists;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.utils.Strings;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.ColorButton;
import pl.telraria.view.FlowLayout;
import pl.telraria.view.RadioGroupPlus;
import pl.telraria.view.Spinner;

public abstract class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View type codes switched on in onCreateViewHolder. Values must stay distinct, because two
     * equal codes would be duplicate case labels and fail to compile.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_INFO = 1;
    public static final int TYPE_ACTION = 2;
    public static final int TYPE_BUTTON = 3;
    public static final int TYPE_CHECKBOX = 4;
    public static final int TYPE_TEXT = 5;
    public static final int TYPE_RADIO3 = 6;
    /**
     * onCreateViewHolder in this class has no case for this code, so passing it here reaches the
     * default branch and throws.
     */
    public static final int TYPE_HEADER_BUTTON = 7;
    public static final int TYPE_SEPARATOR = 8;
    public static final int TYPE_RADIO4 = 9;
    public static final int TYPE_RADIO5 = 10;
    public static final int TYPE_SLIDER = 11;
    public static final int TYPE_COLOR_PICKER = 12;
    public static final int TYPE_SPINNER = 13;
    public static final int TYPE_FONT_PICKER = 14;
    public static final int TYPE_RADIO2 = 15;
    public static final int TYPE_CHECKBOX2 = 16;
    public static final int TYPE_RADIO6 = 17;
    public static final int TYPE_RADIO7 = 18;
    /**
     * No case below handles this code either, so this class's onCreateViewHolder throws for it.
     */
    public static final int TYPE_USER = 5000;

    /**
     * Read only inside helpActionProvider when a help icon is tapped. It may be assigned after
     * construction, but it must be set before the first tap.
     */
    protected MainActivity mainActivity4ListAdapter;

    /**
     * Resolves help text ids for helpActionProvider. It is a separate field from intStrings, which
     * the holders use for labels.
     */
    protected Strings strings4ListAdapter;
    protected ToastUtils toastUtils4ListAdapter;
    /**
     * Used by every int-resource overload of setText and setValue in the inner holders. This class
     * never assigns it, so it must be non-null before any of those run, or they throw
     * NullPointerException.
     */
    protected Strings intStrings;

    /**
     * Passing false for attachToRoot lets RecyclerView attach the row itself. The parent is still
     * passed so the layout's params resolve against it.
     */
    protected View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        // Five radio types share listitem_radio. Only the holder class differs, and its
        // constructor hides the buttons beyond its count.
        switch (viewType){
            case TYPE_HEADER:
                holder = new HeaderHolder(inflate(parent, R.layout.list_header));
                break;
            case TYPE_INFO:
                holder = new InfoHolder(inflate(parent, R.layout.listitem_info), helpActionProvider);
                break;
            case TYPE_ACTION:
                holder = new ActionHolder(inflate(parent, R.layout.listitem_action), helpActionProvider);
                break;
            case TYPE_BUTTON:
                holder = new ButtonHolder(inflate(parent, R.layout.listitem_button), helpActionProvider);
                break;
            case TYPE_CHECKBOX:
                holder = new CheckboxHolder(inflate(parent, R.layout.listitem_checkbox), helpActionProvider);
                break;
            case TYPE_TEXT:
                holder = new TextHolder(inflate(parent, R.layout.listitem_text), helpActionProvider);
                break;
            case TYPE_RADIO3:
                holder = new Radio3Holder(inflate(parent, R.layout.listitem_radio), helpActionProvider);
                break;
            case TYPE_SEPARATOR:
                holder = new SeparatorHolder(inflate(parent, R.layout.listitem_separator));
                break;
            case TYPE_RADIO4:
                holder = new Radio4Holder(inflate(parent, R.layout.listitem_radio), helpActionProvider);
                break;
            case TYPE_RADIO5:
                holder = new Radio5Holder(inflate(parent, R.layout.listitem_radio), helpActionProvider);
                break;
            case TYPE_SLIDER:
                holder = new SliderHolder(inflate(parent, R.layout.listitem_slider), helpActionProvider);
                break;
            case TYPE_COLOR_PICKER:
                holder = new ColorHolder(inflate(parent, R.layout.listitem_color), helpActionProvider);
                break;
            case TYPE_SPINNER:
                holder = new SpinnerHolder(inflate(parent, R.layout.listitem_dropdown), helpActionProvider);
                break;
            case TYPE_FONT_PICKER:
                holder = new FontPickerHolder(inflate(parent, R.layout.listitem_font_picker), helpActionProvider);
                break;
            case TYPE_RADIO2:
                holder = new Radio2Holder(inflate(parent, R.layout.listitem_radio), helpActionProvider);
                break;
            case TYPE_CHECKBOX2:
                holder = new DoubleCheckboxHolder(inflate(parent, R.layout.listitem_double_checkbox), helpActionProvider);
                break;
            case TYPE_RADIO6:
                holder = new Radio6Holder(inflate(parent, R.layout.listitem_radio), helpActionProvider);
                break;
            case TYPE_RADIO7:
                holder = new Radio7Holder(inflate(parent, R.layout.listitem_radio), helpActionProvider);
                break;
            // Unknown codes fail fast, and the message includes the offending value.
            default:
                throw new RuntimeException("unknown view type: " + viewType);
        }
        return holder;
    }

    /**
     * Row with a label, a value and an arrow. The arrow and the label's enabled look follow
     * whether a click listener is present.
     */
    class ActionHolder extends ListItemHolder{

        private final TextView text;
        private final TextView value;
        private final View arrow;
        private final View view;

        /**
         * Resolves through the outer adapter's intStrings, so this inner holder depends on that
         * field being set.
         */
        public void setText(int resId) {
            this.text.setText(intStrings.get(resId));
        }

        public void setText(String text) {
            this.text.setText(text);
        }

        public void setValue(int resId) {
            this.value.setText(intStrings.get(resId));
        }

        public void setValue(String value) {
            this.value.setText(value);
        }

        public ActionHolder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            this.view = itemView;
            this.text = itemView.findViewById(carbon.R.id.text);
            this.value = itemView.findViewById(R.id.value);
            this.arrow = itemView.findViewById(R.id.arrow);
        }

        /**
         * The listener is set first because View.setOnClickListener makes the view clickable. With
         * null, the setClickable(false) that follows turns this back off so the row gives no press
         * feedback; the label is then drawn disabled and the arrow hidden.
         */
        public void setOnClickListener(View.OnClickListener onClickListener){
            view.setOnClickListener(onClickListener);
            if(onClickListener == null){
                showArrow(false);
                text.setEnabled(false);
                view.setClickable(false);
            } else{
                showArrow(true);
                text.setEnabled(true);
                view.setClickable(true);
            }
        }

        public void showArrow(boolean show){
            arrow.setVisibility(show ? View.VISIBLE: View.GONE);
        }
    }

    /**
     * Single-text row. Unlike ActionHolder, its setOnClickListener only swaps the listener and
     * leaves the enabled look as it was.
     */
    class TextHolder extends ListItemHolder {

        private final TextView text;

        public TextHolder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            text = itemView.findViewById(carbon.R.id.text);
        }

        public void setText(String text) {
            this.text.setText(text);
        }

        public void setOnClickListener(View.OnClickListener onClickListener){
            itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Key/value row whose key always comes from a resource and whose value is literal text.
     */
    class InfoHolder extends ListItemHolder {

        private final TextView key;
        private final TextView value;

        public InfoHolder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            this.key = itemView.findViewById(R.id.key);
            this.value = itemView.findViewById(R.id.value);
        }

        public void setText(int keyResId, String value) {
            key.setText(intStrings.get(keyResId));
            this.value.setText(value);
        }

        /**
         * This overload keeps spans carried by the CharSequence. A String argument binds to the
         * String overload at compile time, and both set the same two views.
         */
        public void setText(int keyResId, CharSequence value) {
            key.setText(intStrings.get(keyResId));
            this.value.setText(value);
        }

        public void setOnClickListener(View.OnClickListener onClickListener){
            itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Base for rows that may carry help icons. Every icon id is optional: an icon missing from the
     * layout stays null and is skipped by bindInfoText.
     */
    static class ListItemHolder extends RecyclerView.ViewHolder {

        private final HelpActionProvider helpActionProvider;
        private final ImageView info;
        private final ImageView error;
        private final ImageView radioInfo1;
        private final ImageView radioInfo2;
        private final ImageView radioInfo3;
        private final ImageView radioInfo4;
        private final ImageView radioInfo5;

        /**
         * Without a provider, icons can still be shown, but taps on them do nothing.
         */
        public ListItemHolder(View itemView) {
            this(itemView, null);
        }

        public ListItemHolder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView);
            this.helpActionProvider = helpActionProvider;
            // Each icon goes through bindInfo, so its click handler is attached once per holder
            // and reused on every rebind.
            this.info = bindInfo(carbon.R.id.info);
            this.error = bindInfo(R.id.error_icon);
            this.radioInfo1 = bindInfo(R.id.rb_info1);
            this.radioInfo2 = bindInfo(R.id.rb_info2);
            this.radioInfo3 = bindInfo(R.id.rb_info3);
            this.radioInfo4 = bindInfo(R.id.rb_info4);
            this.radioInfo5 = bindInfo(R.id.rb_info5);
        }

        /**
         * Returns null when the layout lacks the id. Setting in and out animations to None makes
         * visibility changes apply at once, without a carbon transition.
         */
        protected ImageView bindInfo(int id) {
            final ImageView imageView = itemView.findViewById(id);
            if (imageView != null) {
                imageView.setInAnimation(AnimUtils.Style.None);
                imageView.setOutAnimation(AnimUtils.Style.None);
                // The tag is read at tap time, so the icon reports whatever resource id the latest
                // bindInfoText stored.
                imageView.setOnClickListener((view) -> {
                    if (helpActionProvider == null) {
                        return;
                    }
                    helpActionProvider.helpClicked((Integer) view.getTag());
                });
            }
            return imageView;
        }

        /**
         * Unlike showInfo, this does not check for null, so it works only on layouts that contain
         * carbon.R.id.info.
         */
        public void hideInfo() {
            info.setVisibility(View.GONE);
        }

        public void showInfo(int infoResId) {
            bindInfoText(info, infoResId);
        }

        public void showError(int infoResId) {
            bindInfoText(error, infoResId);
        }

        /**
         * Arguments are positional: infoN goes to the icon beside radio N, and null hides that
         * icon. Only five radio icons are bound, so radios six and seven never get one.
         */
        public void showInfos(Integer info1, Integer info2, Integer info3, Integer info4, Integer info5) {
            bindInfoText(radioInfo1, info1);
            bindInfoText(radioInfo2, info2);
            bindInfoText(radioInfo3, info3);
            bindInfoText(radioInfo4, info4);
            bindInfoText(radioInfo5, info5);
        }

        /**
         * Shows an icon only for a resolvable, non-empty string. A null resId hides it, and so
         * does a resId whose string is empty. A resId with non-empty text makes the icon VISIBLE
         * and stores the id in its tag for the click handler.
         */
        protected void bindInfoText(ImageView imageView, Integer resId) {
            if (imageView == null) {
                return;
            }
            try {
                if (resId == null || TextUtils.isEmpty(imageView.getContext().getString(resId))) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(resId);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                imageView.setVisibility(View.GONE);
                imageView.setTag(null);
            }
        }
    }


    /**
     * Checkbox row with a title and its own help icon, which sits alongside the base icons.
     */
    class CheckboxHolder extends ListItemHolder {
        private final CheckBox checkBox;
        private final TextView title;
        private final ImageView chkInfo1;


        public CheckBox getCheckBox() {
            return checkBox;
        }

        public TextView getTitle() {
            return title;
        }

        public ImageView getChkInfo1() {
            return chkInfo1;
        }


        public CheckboxHolder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            checkBox = itemView.findViewById(carbon.R.id.checkbox);
            title = itemView.findViewById(carbon.R.id.title);
            // Bound through bindInfo so chk_info1 gets the same help-tap handling as the base
            // icons.
            chkInfo1 = bindInfo(R.id.chk_info1);
        }

        /**
         * A null or unresolvable res hides the icon, exactly as in bindInfoText.
         */
        public void showChkInfo(Integer res) {
            bindInfoText(chkInfo1, res);
        }

        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }

        /**
         * Looks up the container on each call and hides the whole title area, so the layout must
         * contain R.id.title_container.
         */
        public void hideTitle() {
            itemView.findViewById(R.id.title_container).setVisibility(View.GONE);
        }
    }

    /**
     * The super constructor already binds the first checkbox, the title and chk_info1 from
     * listitem_double_checkbox, so this class adds only the second checkbox and its icon.
     */
    class DoubleCheckboxHolder extends CheckboxHolder {

        private final CheckBox checkBox2;
        private final ImageView chkInfo2;

        public CheckBox getCheckBox2() {
            return checkBox2;
        }

        public ImageView getChkInfo2() {
            return chkInfo2;
        }

        public DoubleCheckboxHolder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            checkBox2 = itemView.findViewById(R.id.checkbox2);
            chkInfo2 = bindInfo(R.id.chk_info2);
        }

        public void setChecked2(boolean checked) {
            checkBox2.setChecked(checked);
        }

        public void showChk2Info(Integer res) {
            bindInfoText(chkInfo2, res);
        }

    }

    /**
     * Slider row with a title, a text, a SeekBar and a button. Callers reach the SeekBar through
     * its getter to attach listeners.
     */
    class SliderHolder extends ListItemHolder {
        private final TextView text;

        private final TextView title;
        private final SeekBar seekBar;
        private final TextView button;


        public SeekBar getSeekBar() {
            return seekBar;
        }

        public TextView getButton() {
            return button;
        }

        public TextView getText() {
            return text;
        }

        public TextView getTitle() {
            return title;
        }

        public SliderHolder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            text = itemView.findViewById(carbon.R.id.text);
            title = itemView.findViewById(carbon.R.id.title);
            seekBar = itemView.findViewById(R.id.seek_bar);
            button = itemView.findViewById(carbon.R.id.button);
        }

        /**
         * The button label always comes from a resource via intStrings. The main text may be a
         * literal string or a resource, depending on the overload.
         */
        public void setText(String text, int buttonResId) {
            this.text.setText(text);
            this.button.setText(intStrings.get(buttonResId));
        }

        public void setText(int textResId, int buttonResId) {
            this.text.setText(intStrings.get(textResId));
            this.button.setText(intStrings.get(buttonResId));
        }

        /**
         * Only the button receives the listener; taps elsewhere on the row are not handled here.
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            button.setOnClickListener(onClickListener);
        }
    }

    /**
     * Receives the string resource id stored in the tag of the tapped help icon.
     */
    public interface HelpActionProvider{
        void helpClicked(int resId);
    }

    /**
     * Created with the adapter and handed to every ListItemHolder subclass built in
     * onCreateViewHolder. It reads both fields only when invoked and resolves text through
     * strings4ListAdapter, not intStrings.
     */
    final HelpActionProvider helpActionProvider = new HelpActionProvider() {
        @Override
        public void helpClicked(int resId) {
            mainActivity4ListAdapter.showSimpleHelp(strings4ListAdapter.get(resId));
        }
    };

    /**
     * Exposes its views through getters only, so callers set the text and button listener
     * directly.
     */
    class ButtonHolder extends ListItemHolder {
        private final TextView title;
        private final TextView button;

        public TextView getTitle() {
            return title;
        }

        public TextView getButton() {
            return button;
        }


        public ButtonHolder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            title = itemView.findViewById(carbon.R.id.title);
            button = itemView.findViewById(carbon.R.id.button);
        }
    }

    /**
     * Color row that, like ButtonHolder, leaves all text and click setup to callers through its
     * getters.
     */
    class ColorHolder extends ListItemHolder {

        private final TextView text;
        private final TextView title;
        private final ColorButton button;

        public ColorButton getButton() {
            return button;
        }

        public TextView getText() {
            return text;
        }

        public TextView getTitle() {
            return title;
        }

        public ColorHolder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            text = itemView.findViewById(carbon.R.id.text);
            title = itemView.findViewById(carbon.R.id.title);
            button = itemView.findViewById(carbon.R.id.button);
        }
    }

    /**
     * Dropdown row with a checkbox whose help icon is bound and shown the same way as in
     * CheckboxHolder.
     */
    class SpinnerHolder extends ListItemHolder {
        private final TextView title;
        private final Spinner spinner;
        private final CheckBox checkbox;
        private final ImageView chkInfo1;

        public TextView getTitle() {
            return title;
        }

        public Spinner getSpinner() {
            return spinner;
        }

        public CheckBox getCheckbox() {
            return checkbox;
        }

        public ImageView getChkInfo1() {
            return chkInfo1;
        }

        public SpinnerHolder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            title = itemView.findViewById(carbon.R.id.title);
            this.spinner = itemView.findViewById(R.id.spinner);
            checkbox = itemView.findViewById(carbon.R.id.checkbox);
            chkInfo1 = bindInfo(R.id.chk_info1);
        }

        public void showChkInfo(Integer res) {
            bindInfoText(chkInfo1, res);
        }
    }

    /**
     * Static, so it cannot reach intStrings. It acts as the click listener for its own flow
     * children and keeps the chosen index only in the children's selected state.
     */
    static class FontPickerHolder extends ListItemHolder implements View.OnClickListener {
        private final TextView title;
        private final FlowLayout flow;

        public void setOnFontSizePickerItemSelected(OnFontSizePickerItemSelected onFontSizePickerItemSelected) {
            this.onFontSizePickerItemSelected = onFontSizePickerItemSelected;
        }

        public OnFontSizePickerItemSelected getOnFontSizePickerItemSelected() {
            return onFontSizePickerItemSelected;
        }

        private OnFontSizePickerItemSelected onFontSizePickerItemSelected;

        public TextView getTitle() {
            return title;
        }

        public FlowLayout getFlow() {
            return flow;
        }

        public FontPickerHolder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            title = itemView.findViewById(carbon.R.id.title);
            flow = itemView.findViewById(R.id.flow);
            // Only children present when the holder is built get this listener; children added to
            // the flow later do not route through onClick.
            for (int i = 0; i < flow.getChildCount(); i++) {
                View view = flow.getChildAt(i);
                view.setOnClickListener(this);
            }
        }

        /**
         * Clears every child, then selects one, so at most one child is selected. The position
         * must be in 0..childCount-1, because getChildAt returns null outside that range and
         * setSelected then throws. For example, with four children, setSelection(2) leaves only
         * the third selected.
         */
        public void setSelection(int position){
            for (int i = 0; i < flow.getChildCount(); i++) {
                View view = flow.getChildAt(i);
                view.setSelected(false);
            }
            View view = flow.getChildAt(position);
            view.setSelected(true);
        }

        /**
         * Finds the tapped child's index by identity, selects it, then notifies the listener. The
         * selection changes even when no listener is set, and a view not in the flow changes
         * nothing.
         */
        @Override
        public void onClick(View v) {
            for (int i = 0; i < flow.getChildCount(); i++) {
                View view = flow.getChildAt(i);
                if(v != view){
                    continue;
                }
                setSelection(i);
                if(onFontSizePickerItemSelected != null) {
                    onFontSizePickerItemSelected.onItemSelected(i);
                }
                break;
            }
        }

        public interface OnFontSizePickerItemSelected{
            void onItemSelected(int position);
        }
    }

    /**
     * Not a ListItemHolder, so headers carry no help icons. It is an inner class so the int
     * overload of setText can use intStrings.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder{

        public HeaderHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(carbon.R.id.text);
        }

        private final TextView text;

        public void setText(String str) {
            text.setText(str);
        }

        public void setText(int resId) {
            this.text.setText(intStrings.get(resId));
        }

    }

    /**
     * Row with no bound views, so nothing is set on it when binding.
     */
    public class SeparatorHolder extends RecyclerView.ViewHolder{

        public SeparatorHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Each subclass in the radio chain hides one more button after its superclass constructor
     * runs. For Radio4Holder the order is Radio7 (finds all seven), then Radio6 (hides 7), Radio5
     * (hides 6), then this one (hides 5), leaving radios 1 to 4.
     */
    class Radio4Holder extends Radio5Holder {

        public Radio4Holder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            getRadio5().setVisibility(View.GONE);
        }

        /**
         * Narrows the list so that setRadiosEnabled and callers touch only the four visible
         * buttons.
         */
        public List<RadioButton> getRadios(){
            return getRadios(ids4);
        }

        /**
         * Overrides Radio5Holder's four-argument form. Both fill the first four radio icons and
         * hide the fifth.
         */
        public void showInfos(Integer info1, Integer info2, Integer info3, Integer info4) {
            super.showInfos(info1, info2, info3, info4, null);
        }

    }

    /**
     * Adds one more hide step to Radio4Holder: radio4 goes GONE, leaving radios 1 to 3.
     */
    class Radio3Holder extends Radio4Holder {

        public Radio3Holder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            getRadio4().setVisibility(View.GONE);
        }

        public List<RadioButton> getRadios(){
            return getRadios(ids3);
        }

        /**
         * The two nulls hide the icons beside radio4 and radio5.
         */
        public void showInfos(Integer info1, Integer info2, Integer info3) {
            super.showInfos(info1, info2, info3, null, null);
        }

    }

    /**
     * Last in the chain, so all five hide steps run and only radio1 and radio2 stay visible.
     */
    class Radio2Holder extends Radio3Holder {

        public Radio2Holder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            getRadio3().setVisibility(View.GONE);
        }

        public List<RadioButton> getRadios(){
            return getRadios(ids2);
        }

        public void showInfos(Integer info1, Integer info2) {
            super.showInfos(info1, info2, null, null, null);
        }

    }

    /**
     * Hides radio6 after Radio6Holder has hidden radio7, leaving radios 1 to 5.
     */
    class Radio5Holder extends Radio6Holder {

        public Radio5Holder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            getRadio6().setVisibility(View.GONE);
        }

        public List<RadioButton> getRadios(){
            return getRadios(ids5);
        }

        /**
         * Passes null for the fifth icon, so the four-argument form hides it. Showing an icon
         * beside radio5 needs the five-argument base method.
         */
        public void showInfos(Integer info1, Integer info2, Integer info3, Integer info4) {
            super.showInfos(info1, info2, info3, info4, null);
        }
    }

    /**
     * Hides radio7 after Radio7Holder has bound all seven, leaving radios 1 to 6.
     */
    class Radio6Holder extends Radio7Holder {

        public Radio6Holder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            getRadio7().setVisibility(View.GONE);
        }

        public List<RadioButton> getRadios(){
            return getRadios(ids6);
        }

        public void showInfos(Integer info1, Integer info2, Integer info3, Integer info4) {
            super.showInfos(info1, info2, info3, info4, null);
        }
    }

    /**
     * Root of the radio chain. It binds all seven buttons plus the group, title and checkbox from
     * listitem_radio, and subclasses only hide buttons and narrow getRadios.
     */
    class Radio7Holder extends ListItemHolder {

        /**
         * Prefix lists of the same ids, one per visible count. They are initialized before this
         * constructor's body runs, so subclass constructors can rely on them, and radio1 is always
         * index 0.
         */
        public final int[] ids7 = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7};
        public final int[] ids6 = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6};
        public final int[] ids5 = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5};
        public final int[] ids4 = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4};
        public final int[] ids3 = {R.id.radio1, R.id.radio2, R.id.radio3};
        public final int[] ids2 = {R.id.radio1, R.id.radio2};

        private final RadioGroupPlus radioGroup;
        private final RadioButton radio1;
        private final RadioButton radio2;
        private final RadioButton radio3;
        private final RadioButton radio4;
        private final RadioButton radio5;
        private final RadioButton radio6;
        private final RadioButton radio7;

        private final TextView title;
        private final CheckBox checkbox;

        public Radio7Holder(View itemView, HelpActionProvider helpActionProvider) {
            super(itemView, helpActionProvider);
            radioGroup = itemView.findViewById(R.id.radio_group);
            radio1 = itemView.findViewById(R.id.radio1);
            radio2 = itemView.findViewById(R.id.radio2);
            radio3 = itemView.findViewById(R.id.radio3);
            radio4 = itemView.findViewById(R.id.radio4);
            radio5 = itemView.findViewById(R.id.radio5);
            radio6 = itemView.findViewById(R.id.radio6);
            radio7 = itemView.findViewById(R.id.radio7);
            title = itemView.findViewById(carbon.R.id.title);
            checkbox = itemView.findViewById(carbon.R.id.checkbox);
        }

        public int[] getIds7() {
            return ids7;
        }

        public int[] getIds6() {
            return ids6;
        }

        public int[] getIds5() {
            return ids5;
        }

        public int[] getIds4() {
            return ids4;
        }

        public int[] getIds3() {
            return ids3;
        }

        public int[] getIds2() {
            return ids2;
        }

        public RadioButton getRadio1() {
            return radio1;
        }

        public RadioButton getRadio2() {
            return radio2;
        }

        public RadioButton getRadio3() {
            return radio3;
        }

        public RadioButton getRadio4() {
            return radio4;
        }

        public RadioButton getRadio5() {
            return radio5;
        }

        public RadioButton getRadio6() {
            return radio6;
        }

        public RadioButton getRadio7() {
            return radio7;
        }

        public TextView getTitle() {
            return title;
        }

        public RadioGroupPlus getRadioGroup() {
            return radioGroup;
        }

        public CheckBox getCheckbox() {
            return checkbox;
        }

        /**
         * Calls the overridable getRadios, so on a Radio3Holder only radios 1 to 3 change, and
         * hidden buttons keep their enabled state.
         */
        public void setRadiosEnabled(boolean enabled){
            for(RadioButton radio : getRadios()){
                radio.setEnabled(enabled);
            }
        }

        public List<RadioButton> getRadios(){
            return getRadios(ids7);
        }

        /**
         * Builds a new list in id order on each call. An id absent from the layout adds a null
         * entry.
         */
        protected List<RadioButton> getRadios(int[] ids){
            List<RadioButton> radios = Lists.newArrayList();
            for(int id : ids){
                radios.add((RadioButton) itemView.findViewById(id));
            }
            return radios;
        }

        /**
         * The value is a zero-based index into all seven ids, however many are visible. For
         * example, 0 gives radio1 and 6 gives radio7, and anything outside 0..6 throws
         * ArrayIndexOutOfBoundsException.
         */
        public RadioButton getRadio(int value) {
            return (RadioButton) itemView.findViewById(ids7[value]);
        }
    }

}
