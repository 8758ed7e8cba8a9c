/*
 * Renders a home button as an icon with a caption placed either above or below it, taking every
 * visual choice from the listener passed to the constructor. The child views and the Strings bean
 * are filled in from outside after construction, so setup can only run once they are bound. A tap
 * on the child button is forwarded to the listener's homeButtonClicked.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import carbon.widget.FrameLayout;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import pl.telraria.app.R;
import pl.telraria.utils.Strings;

@EViewGroup(R.layout.symbol)
public class HomeButtonView extends FrameLayout {

    /**
     * The same provider that supplies the symbol display settings also receives the click, so one
     * object both styles and handles the button.
     */
    public interface HomeButtonListener extends SymbolView.SymbolSettingsProvider {
        void homeButtonClicked();
    }

    @ViewById(carbon.R.id.image)
    protected ImageView image;

    @ViewById(R.id.top_text)
    protected TextView topText;

    @ViewById(R.id.bottom_text)
    protected TextView bottomText;

    @Bean
    protected Strings strings;

    private final HomeButtonListener symbolListener;

    public HomeButtonView(Context context, AttributeSet attrs, HomeButtonListener symbolListener) {
        super(context, attrs);
        this.symbolListener = symbolListener;
    }

    /**
     * Reads the listener's settings on each call and reapplies them, so calling it again after a
     * settings change refreshes the view.
     */
    public void setup() {
        if (symbolListener.isImageVisible()) {
            image.setVisibility(VISIBLE);
            image.setImageResource(R.drawable.ic_home_128);
        } else {
            image.setVisibility(GONE);
        }
        // At most one caption view is visible at a time; the other is set to GONE so it takes no
        // layout space.
        if (symbolListener.isTextVisible()) {
            if (symbolListener.isTextOnTop()) {
                topText.setText(strings.transform(R.string.home_button_title,
                        symbolListener.getTextMod(), false));
                topText.setVisibility(VISIBLE);
                bottomText.setVisibility(GONE);
                topText.setTextColor(symbolListener.getTextColor(null));
                // The provider's size is applied in dip units, so it scales with screen density.
                topText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, symbolListener.getTextSize(null));
            } else {
                bottomText.setText(strings.transform(R.string.home_button_title,
                        symbolListener.getTextMod(), false));
                topText.setVisibility(GONE);
                bottomText.setVisibility(VISIBLE);
                bottomText.setTextColor(symbolListener.getTextColor(null));
                bottomText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, symbolListener.getTextSize(null));
            }
        } else {
            // With text off, both captions are gone and only the icon remains, or nothing if the
            // icon is hidden too.
            topText.setVisibility(GONE);
            bottomText.setVisibility(GONE);
        }
    }

    @Click(carbon.R.id.button)
    protected void button() {
        symbolListener.homeButtonClicked();
    }

}
