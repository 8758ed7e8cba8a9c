/*
 * Shows one Symbol as a tile with an image, a title above or below it, an optional checkbox and a
 * recording indicator. A SymbolListener configures it and receives clicks and checkbox changes.
 * setup(Symbol) rebinds the tile: it sets padding, image, text content, size and placement,
 * backgrounds and checkbox state, with the checkbox listener detached meanwhile. Inside a
 * ScannableRecyclerView with touch reaction on, a press registers the symbol with the list and a
 * release clicks it directly; if a short scroll ends the touch instead, the list performs the
 * click. Child views and helpers are not assigned here, so they must be set before setup is
 * called.
 */
package pl.telraria.view;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import carbon.widget.FrameLayout;
import carbon.widget.LinearLayout;
import carbon.widget.RelativeLayout;

import junit.framework.Assert;

import pl.telraria.app.R;
import pl.telraria.model.BoardSettings;
import pl.telraria.model.Symbol;
import pl.telraria.utils.ImageLoaderBridge;
import pl.telraria.utils.Strings;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class SymbolView extends RelativeLayout {

    protected FrameLayout backgroundView;
    protected View bottomFrame;
    protected View topFrame;
    /**
     * Margin in pixels around images that imageLoaderBridge does not report as coming from the
     * package; package images get zero margin.
     */
    protected int notPackageImagePadding;
    protected TextView bottomText;
    protected TextView topText;
    protected ImageView image;
    protected CheckBox checkbox;
    protected View button;
    protected ImageView recInd;
    /**
     * Multiplied by 1.4 in setup(), so 10 becomes a background corner radius of 14.
     */
    protected int cornerRadius;
    private final SymbolListener symbolListener;
    private Symbol symbol;
    /**
     * When true the text size is set directly in dp; otherwise text auto-sizes and setTextHeight
     * fixes the view height.
     */
    public boolean fixedTextSize;

    protected ImageLoaderBridge imageLoaderBridge;
    protected ToastUtils toastUtils;
    protected Strings strings;

    public FrameLayout getBackgroundView() {
        return backgroundView;
    }

    /**
     * Plain click path, used only when the listener does not react on touch; otherwise clicks come
     * from buttonTouch or the parent list.
     */
    protected void button(){
        if (!symbolListener.shouldReactOnTouch()){
            symbolListener.symbolClicked(this, symbol);
        }
    }

    /**
     * Touches are ignored while the view is even slightly transparent (alpha below 0.99), and
     * false is always returned, so the view's normal touch handling still runs.
     */
    protected boolean buttonTouch(View view, MotionEvent motionEvent) {
        if (getAlpha()<0.99f){
            return false;
        }
        // On press the symbol is stored in the parent list, so a tap that turns into a short
        // scroll can still click once scrolling stops.
        if (    (getParent() instanceof ScannableRecyclerView)
                &&symbolListener.shouldReactOnTouch()
                &&motionEvent.getAction() == MotionEvent.ACTION_DOWN ){
            ScannableRecyclerView recyclerView = (ScannableRecyclerView)getParent();
            recyclerView.registerForTouchClick(this, symbol);
        }else if(
                (getParent() instanceof ScannableRecyclerView)
                        &&symbolListener.shouldReactOnTouch()
                        &&motionEvent.getAction() == MotionEvent.ACTION_UP
        ){
            ((ScannableRecyclerView)getParent()).registerForTouchClick(null, null);
            // The pending registration was cleared just before, so the list's idle handler will
            // not click this symbol a second time.
            symbolListener.symbolClicked(this, symbol);
        }

        return false;
    }

    /**
     * Uses the symbol recorded at press time, which can differ from the current symbol field if
     * the view was rebound since.
     */
    public void performClickFromTouch(Symbol symbol) {
           symbolListener.symbolClicked(this, symbol);
    }

    private void log(String msg){
        Timber.i("SymbF %s",msg);
    }

    /**
     * symbolListener is fixed here and used without null checks by almost every method.
     */
    public SymbolView(Context context, AttributeSet attrs, SymbolListener symbolListener) {
        super(context, attrs);
        this.symbolListener = symbolListener;

    }

    public interface SymbolSettingsProvider{
        boolean shouldReactOnTouch();
        int getSymbolSpacePadding();
        float getTextSize(Symbol symbol);
        int getTextColor(Symbol symbol);
        boolean isTextVisible();
        boolean isTextOnTop();
        boolean isImageVisible();

        BoardSettings.TextMod getTextMod();
    }

    public interface SymbolListener extends SymbolSettingsProvider {

        enum CheckboxState {
            Invisible,
            VisibleChecked,
            VisibleUnchecked
        }


        void symbolClicked(View v, Symbol symbol);
        void onCheckChanged(Symbol symbol, boolean isChecked);
        CheckboxState getCheckboxState(Symbol symbol);

    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }

    public Symbol getSymbol() {
        return symbol;
    }


    protected void setup(){
        backgroundView.setCornerRadius((int)(cornerRadius *1.4f));
    }

    public void setFixedTextSize(boolean fixedTextSize) {
        this.fixedTextSize = fixedTextSize;
    }

    /**
     * Lower bound, in dp, of the auto-size range.
     */
    final private static int MIN_TEXT_DP = 3;

    /**
     * Example: a listener size of 12 and a ratio of 1.5 give an auto-size maximum of 18 + 1 = 19
     * dp, and 18 is also passed to setTextHeight.
     */
    private void setTextSize(TextView textView, float ratio){

        if (fixedTextSize){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ratio*symbolListener.getTextSize(symbol));
        }else{
            int size = (int) (symbolListener.getTextSize(symbol)*ratio);
            boolean hasImage = symbolListener.isImageVisible();
            setTextHeight(textView, hasImage, size) ;
            int outsize = (int) (ratio*symbolListener.getTextSize(symbol));
            // Maximum sizes of 3 or less collapse to 3, making the range a single size; larger
            // values get one extra dp, so 18 becomes 19.
            outsize = outsize<= MIN_TEXT_DP ? MIN_TEXT_DP : (outsize+1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                    MIN_TEXT_DP, outsize, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
    }

    public void setup(Symbol symbol) {

        if (checkbox!=null){
            // Detached first, so the setChecked calls below do not report a change for the
            // previously bound symbol.
            checkbox.setOnCheckedChangeListener(null);
        }
        if (true){
            int padding = getButtonSpacePadding();
            setPadding(padding, padding, padding, padding);
        }

        if (symbolListener.isImageVisible()) {
            if (button instanceof FixedLinearLayout) {
                ((FixedLinearLayout) button).setRatio(0.85f);
            }
            // Text-only symbols hide the image even when images are enabled.
            if (symbol.isOnlyText()) {
                image.setVisibility(GONE);
            }else {
                image.setVisibility(VISIBLE);
                log("LOADIMG "+symbol.getImage() + " padding " + notPackageImagePadding);
                // Margins are changed only when the image sits in a LinearLayout; other layout
                // params are left as they are.
                if (image.getLayoutParams() instanceof LinearLayout.LayoutParams){
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) image.getLayoutParams();
                    if (imageLoaderBridge.isFromPackage(symbol.getImage())){
                        params.topMargin=0;
                        params.rightMargin=0;
                        params.bottomMargin=0;
                        params.leftMargin=0;
                    }else{
                        params.topMargin=notPackageImagePadding;
                        params.rightMargin=notPackageImagePadding;
                        params.bottomMargin=notPackageImagePadding;
                        params.leftMargin=notPackageImagePadding;
                    }
                    image.setLayoutParams(params);
                }

                imageLoaderBridge.load(image, symbol.getImage(), getImageOptions());


            }
        } else {
            image.setVisibility(GONE);
            if (button instanceof FixedLinearLayout) {
                ((FixedLinearLayout) button).setRatio(1.8f);
            }
        }


        if (recInd!=null){
            recInd.setVisibility(symbol.hasAudio()?VISIBLE:INVISIBLE);
        }

        // Stored before the text is sized, because setTextSize and setTextHeight read the symbol
        // field.
        setSymbol(symbol);

        float textSizeRatio=1f;
        // Text-only symbols get 1.5 times the text size, so 12 becomes 18.
        if (symbol.isOnlyText()){
            textSizeRatio=1.5f;
        }

        // Text is hidden only when text is turned off and the symbol has an image; a text-only
        // symbol always shows its title.
        if (!symbolListener.isTextVisible() && !symbol.isOnlyText()) {
            topText.setVisibility(GONE);
            bottomText.setVisibility(GONE);
        } else {
            if (symbolListener.isTextOnTop()){
                topText.setText(strings.transform(symbol.getTitle(), symbolListener.getTextMod(), symbol.isTextAsIs()));
                topText.setVisibility(VISIBLE);
                bottomText.setVisibility(GONE);
                topText.setTextColor(symbolListener.getTextColor(symbol));
                setTextSize(topText, textSizeRatio);
            }else{
                bottomText.setText(strings.transform(symbol.getTitle(), symbolListener.getTextMod(), symbol.isTextAsIs()));
                topText.setVisibility(GONE);
                bottomText.setVisibility(VISIBLE);
                bottomText.setTextColor(symbolListener.getTextColor(symbol));
                setTextSize(bottomText, textSizeRatio);
            }
        }


        backgroundView.setBackgroundColor(symbol.getBackgroundColor());

        if (symbol.isFolder()){
            button.setBackgroundResource(R.drawable.button_folder_background);
        }else{
            button.setBackgroundResource(R.drawable.button_background);
        }

        if (checkbox != null){
            // An unlisted state makes Assert.fail throw; the visibility is set after the checked
            // state.
            switch (symbolListener.getCheckboxState(symbol)){
                case Invisible:
                    checkbox.setVisibility(GONE);
                    break;
                case VisibleChecked:
                    checkbox.setChecked(true);
                    checkbox.setVisibility(VISIBLE);
                    break;
                case VisibleUnchecked:
                    checkbox.setChecked(false);
                    checkbox.setVisibility(VISIBLE);
                    break;
                default:
                    Assert.fail();
            }
        }

        if (checkbox!=null){
            // Attached last, so the state set above is not reported back to the listener.
            checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> symbolListener.onCheckChanged(symbol, isChecked));
        }

    }

    /**
     * Overridable source of the padding applied evenly on all four sides.
     */
    protected int getButtonSpacePadding() {
        return symbolListener.getSymbolSpacePadding();
    }

    /**
     * Result is truncated; 12 dp at density 2.0 gives 24 px.
     */
    public static int convertDpToPixels(float pixelDp, Context context){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelDp, context.getResources().getDisplayMetrics());
    }

    /**
     * Sets the text view height from the text size and whether the title has spaces. At 24 px, a
     * single word under an image gets 27 px, a single word without an image 36 px, and any
     * multi-word title 48 px.
     */
    private void setTextHeight(TextView textView, boolean hasImage, int spSize){

        int textSize = convertDpToPixels(spSize, getContext());
        String text = textView.getText().toString();
        int spaces = countSpaces(text);
        // Text-only symbols are laid out as if no image were shown.
        if (symbol.isOnlyText()){
            hasImage = false;
        }

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (hasImage){
            if (spaces==0){
                layoutParams.height = (int) (textSize*1.15f);
            }else{
                layoutParams.height = textSize*2;
                // multi-word titles under an image are broken into two lines
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                    // Simple line breaking without hyphenation, then the text is set again so the
                    // new settings apply.
                    textView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
                    textView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
                    textView.setText(textView.getText().toString());
                }else{
                    // On older versions the first space becomes a line break, so "red apple pie"
                    // shows as "red" over "apple pie".
                    textView.setText(textView.getText().toString().replaceFirst(" ", "\n"));
                }
            }
        }else{
            if (spaces==0){
                layoutParams.height = (int) (textSize*1.5f);
            }else{
                layoutParams.height = textSize*2;
            }
        }
        textView.setLayoutParams(layoutParams);

        // Each frame wraps its content when an image is shown and fills its parent otherwise;
        // absent frames are skipped.
        if (topFrame!=null){
            ViewGroup.LayoutParams params = topFrame.getLayoutParams();
            if (hasImage){
                params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            }else{
                params.height=ViewGroup.LayoutParams.MATCH_PARENT;
            }
            topFrame.setLayoutParams(params);
        }
        if (bottomFrame!=null){
            ViewGroup.LayoutParams params = bottomFrame.getLayoutParams();
            if (hasImage){
                params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            }else{
                params.height=ViewGroup.LayoutParams.MATCH_PARENT;
            }
            bottomFrame.setLayoutParams(params);
        }
    }

    /**
     * Counts only the ASCII space character, so tabs and line breaks do not make a title count as
     * multi-word.
     */
    protected int countSpaces(final String s) {
        int length = s.length();
        int count = 0;
        for (int i = 0; i<length; i++){
            if (s.charAt(i)==' '){
                count++;
            }
        }
        return count;
    }

    /**
     * Overridable value passed to imageLoaderBridge.load with every image.
     */
    protected long getImageOptions()  {
        return 6L;
    }

}
