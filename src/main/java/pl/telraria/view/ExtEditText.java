package pl.telraria.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.fragment.KeyboardFragment;
import pl.telraria.manager.KeyboardAutoCompleteManager;
import pl.telraria.utils.EventBus;

/**
 * Edit text driven by the on-screen keyboard through the event bus rather than by the system input
 * method. Every edit it makes posts a TextChanged.
 */
public class ExtEditText extends AppCompatEditText {
    protected EventBus bus;

    public ExtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so detached views get no keyboard events. The bus must
        // already be set by the time the view attaches.
        bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        bus.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Autocompletes the text from the clicked suggestion.
     * @param event suggestion text
     */
    @Subscribe
    public void onEvent(KeyboardAutoCompleteManager.Autocomplete event) {
        // The event reaches every attached instance, and this check lets only the focused one
        // apply it.
        if (!hasFocus()) return;
        String text = event.getText();
        int textCaretPosition = getSelectionStart();
        Matcher m = Pattern.compile("\\w+").matcher(getEditableText());
        //find the word under cursor
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // A caret equal to a word's end still counts, so a caret right after "hel" replaces
            // "hel". If the caret touches no word, nothing changes and nothing is posted.
            if (start <= textCaretPosition && textCaretPosition <= end) {
                //we're inside a word, replace it
                getText().replace(start, end, text + " ");
                sendTextToAutocomplete();
                return;
            }
        }
    }

    // Only focused when this view is also the activity's current focus
    @Override
    public boolean hasFocus() {
        return super.hasFocus() && getRequiredActivity(this).getCurrentFocus() == this;
    }

    private Activity getRequiredActivity(View view) {
        Context context = view.getContext();

        // Walks base contexts until an Activity turns up, and returns null if none does.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;

            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    /**
     * Inserts the text from the keyboard in place of the selection, or deletes the character before the cursor on backspace.
     * @param event text from the keyboard
     */
    @Subscribe
    public void onEvent(KeyboardFragment.AddText event) {
        if (event.getText() == null) return;
        if (!hasFocus()) return;
        // Text ending in "\b" is a backspace: it removes one character before the selection start,
        // and the rest of the text is ignored.
        if (event.getText().endsWith("\b")) {
            if (getSelectionStart() > 0)
                getText().delete(getSelectionStart() - 1, getSelectionStart());
        } else {
            String text = event.getText();
            // Selection is -1 when there is no cursor, hence the clamp. The min and max are needed
            // because a selection can run backwards.
            int start = Math.max(getSelectionStart(), 0);
            int end = Math.max(getSelectionEnd(), 0);
            getText().replace(Math.min(start, end), Math.max(start, end), text,0, text.length());
        }

        sendTextToAutocomplete();
    }

    /**
     * Sends an event that the text has changed.
     */
    private void sendTextToAutocomplete() {
        // The cursor is clamped to 0 for the same reason.
        bus.post(new TextChanged(getText().toString(), Math.max(getSelectionStart(), 0)));
    }

    /**
     * Event mentioning the text has changed.
     */
    public class TextChanged {
        private final String text;
        private final int cursorAt;

        public TextChanged(String text, int cursorAt) {
            this.text = text;
            this.cursorAt = cursorAt;
        }

        public String getText() {
            return text;
        }

        public int getCursorAt() {
            return cursorAt;
        }
    }
}
