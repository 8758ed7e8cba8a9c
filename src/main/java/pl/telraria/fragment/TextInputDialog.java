package pl.telraria.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager;
import pl.telraria.utils.ToastUtils;

/**
 * Dialog renaming settings profile profileNumber. It is a plain DialogFragment, shown with
 * show(FragmentManager, String), and saves the name through SettingsManager.
 */
public class TextInputDialog extends DialogFragment {

    protected SettingsManager settingsManager;
    protected ToastUtils toastUtils;

    protected Integer profileNumber;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText name = new EditText(getActivity());
        name.setSingleLine();
        name.setText(settingsManager.getSettingsProfilesNames().get(profileNumber));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.profile_name_title)
                .setView(name)
                .setPositiveButton(R.string.ok, (dialog, which) -> save(name.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Surrounding whitespace is trimmed; an empty name is refused and the old one kept.
     */
    protected void save(String name) {
        if (TextUtils.isEmpty(name.trim())) {
            toastUtils.displayShort(R.string.profile_name_empty);
            return;
        }
        settingsManager.setProfileName(profileNumber, name.trim());
    }
}
