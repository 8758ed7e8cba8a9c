/*
 * Shows a raw text resource in a TextView. The resource name comes from ASSET_NAME, which a
 * subclass or the "NAMETXT" argument fills before the view is built. setup then looks that name up
 * among the raw resources of the app's package, reads it line by line and puts the whole text into
 * textView, which must already be bound.
 */
package pl.telraria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import pl.telraria.app.R;

public class TxtViewerFragment extends BaseFragment {

    /**
     * Empty means no resource, and setup then leaves textView untouched.
     */
    protected String ASSET_NAME = "";

    protected TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // an explicit "NAMETXT" argument overrides the injected asset name
            ASSET_NAME = arguments.getString("NAMETXT", ASSET_NAME);
        }
        return inflater.inflate(R.layout.txt_viewer, container, false);
    }

    protected void setup() {
        InputStream stream = null;
        if (!ASSET_NAME.isEmpty()) {
            stream = getResources().openRawResource(getResources().getIdentifier(ASSET_NAME, "raw", getContext().getPackageName()));
        }
        if (stream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            // Each line is appended with "\n", so a resource holding "a\nb" with no final newline
            // is shown as "a\nb\n". On an IOException the lines read so far are still shown.
            String str = "";
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    str = str + line + "\n";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            textView.setText(str);
        }
    }
}
