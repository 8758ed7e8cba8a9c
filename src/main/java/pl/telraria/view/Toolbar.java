/*
 * A toolbar that takes its title from a styled attribute and can pad itself below the system bars.
 * Its setup method adds a back-arrow navigation icon once a subclass has supplied the strings
 * helper.
 */
package pl.telraria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import pl.telraria.app.R;
import pl.telraria.utils.Strings;

public class Toolbar extends androidx.appcompat.widget.Toolbar {
    /**
     * Null until a subclass assigns it, and setup dereferences it.
     */
    protected Strings strings;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.Toolbar, 0, 0);

        if (a != null) {
            setTitle(a.getString(4));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // On API 35 and above, when attribute index 5 is true, the top padding follows the
                // system bars' top inset. The listener replaces all four paddings, so side and
                // bottom padding become 0, and the insets are reported as consumed.
                if (a.getBoolean(5, false)) {
                    ViewCompat.setOnApplyWindowInsetsListener(this, (view, windowInsets) -> {
                        var topBar = windowInsets.getInsets(
                                WindowInsetsCompat.Type.systemBars());

                        view.setPadding(0, topBar.top, 0, 0);

                        return WindowInsetsCompat.CONSUMED;
                    });
                }
            }
            // Returns the TypedArray to the framework once both attributes have been read.
            a.recycle();
        }
    }


    /**
     * Sets up the navigation icon and its content description. Called once injections are done.
     */
    protected void setup() {
        setNavigationContentDescription(strings.get(R.string.cd_back));
        setNavigationIcon(R.drawable.ic_arrow_back_36dp);
    }

}
