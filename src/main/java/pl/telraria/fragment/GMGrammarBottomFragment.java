/*
 * Shows the latest grammar output in a text view and refreshes it whenever GMManager posts a
 * Changed event. setup() registers with the bus, and onDestroy unregisters.
 */
package pl.telraria.fragment;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.manager.GMManager;
import pl.telraria.utils.EventBus;

public class GMGrammarBottomFragment extends Fragment {
    public TextView output;

    protected GMManager gmManager;
    protected EventBus bus;

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    public void setup() {
        bus.register(this);
        output.setText("Tu pojawi się wynik z gramatyki");
    }

    @Subscribe
    public void onEvent(final GMManager.Changed evt) {
        // An event can arrive after the view has been destroyed and output cleared.
        if (output == null) {
            return;
        }
        output.setText(gmManager.getOutputString());
    }
}
