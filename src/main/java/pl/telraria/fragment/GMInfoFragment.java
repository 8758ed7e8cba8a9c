/*
 * Fills a text view with a snapshot of stored preference values and the size of the board file,
 * one Polish-labelled line each. The text is built once in setup() and is not refreshed
 * afterwards.
 */
package pl.telraria.fragment;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.ProfileManager;

public class GMInfoFragment extends Fragment {
    public TextView output;
    protected PreferencesManager_ preferencesManager;
    protected ProfileManager profileManager;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setup() {
        final File boardFile = profileManager.getBoardFile();

        final String boardsSize;
        if (boardFile.exists()) {
            // Integer division by 1000: a 2999-byte file shows "2 kB", and anything under 1000
            // bytes shows "0 kB".
            boardsSize = boardFile.length() / 1000 + " kB";
        } else {
            // A missing file is shown as a placeholder instead of a size.
            boardsSize = "<brak>";
        }

        // Each getOr supplies a fallback when a preference is unset: placeholder text for dates
        // and ids, -99 for the search limit and -1 for the recording count. These numbers
        // therefore mark unset values, not real counts.
        output.setText("Data kolejnej synchronizacji: "
                + preferencesManager.nextSynchroDateTime().getOr("<brak daty>") +
                "\nData blokady aplikacji: " +
                preferencesManager.synchroBlockingDate().getOr("<brak daty>")
                + "\nKoniec subskrypcji: "
                + preferencesManager.expirationDate().getOr("<brak daty>")
                + "\nNast przyp subskrypcji: "
                + preferencesManager.nextExpirationReminder().getOr("<brak daty>")
                + "\nPozostały limit wyszukań obrazków z Internetu: "
                + preferencesManager.searchesLeftPersistent().getOr(-99)
                + "\nData resetu limitu wyszukań: "
                + preferencesManager.searchingLockedTill().getOr("<brak daty>")
                + "\nGoogle Play user id: "
                + preferencesManager.playUid().getOr("<brak id>")
                + "\nIlość nagrań głosu: "
                + preferencesManager.voiceRecordingsCounter().getOr(-1)
                + "\nRozmiar tablic: " + boardsSize
                + "\n\n\n");
    }
}
