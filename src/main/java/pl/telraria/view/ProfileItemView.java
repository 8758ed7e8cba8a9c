/*
 * List row for a profile that keeps the profile object, writes a label into the name view and
 * shows or hides the active marker. A subclass must bind name and active before setText or
 * showActive runs.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.telraria.model.ProfileDTO;

public class ProfileItemView extends FrameLayout{
    protected TextView name;

    protected View active;

    private ProfileDTO profile;

    public ProfileItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(int textId) {
        this.setText(getResources().getString(textId));
    }

    public void setText(String text) {
        this.name.setText(text);
    }

    public void setProfile(ProfileDTO profile) {
        this.profile = profile;
    }

    public ProfileDTO getProfile() {
        return profile;
    }

    public void showActive(boolean show) {
        this.active.setVisibility(show ? VISIBLE : INVISIBLE);
    }

}
