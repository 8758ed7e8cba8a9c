/*
 * Shows the license name and expiry date from stored preferences and an error from
 * MonthlySynchroManager, and lets the user ask for a fresh remote subscription check. update
 * redraws all three texts; it runs on resume and whenever a Changed event arrives, and renew
 * clears the error before starting the remote check.
 */
package pl.telraria.fragment;

import android.widget.Button;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.app.R;
import pl.telraria.manager.MonthlySynchroManager;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.view.ErrorView;

public class SubExpiredFragment extends BaseFragment {
    protected TextView licenseNumber;
    protected TextView expirationDate;
    protected Button renew;

    protected ErrorView error;

    protected MonthlySynchroManager monthlyManager;

    protected PreferencesManager_ preferencesManager;

    protected void renew(){
        getSubStatusRemote();
    }

    @Subscribe
    public void onEvent(MonthlySynchroManager.Changed changed) {
        update();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The old error is cleared before the first update so it does not show again when the user
        // returns.
        monthlyManager.clearError();
        update();

    }
    private void update(){
        licenseNumber.setText(getString(R.string.sub_end_license, getLicenseNumber()));
        expirationDate.setText(getString(R.string.sub_end_expiration, getExpirationDate()));
        if(monthlyManager.getError() != null ){
            error.setText(monthlyManager.getError());
        }
        else{
            error.setText(null);

        }
    }

    protected void getSubStatusRemote() {
        monthlyManager.clearError();
        error.setText(null);
        monthlyManager.checkRemoteExpirationStatus();

    }
    public String getLicenseNumber(){
        // Falls back to the unregistered-license text when no display name is stored.
        return preferencesManager.displayName().getOr(getString(R.string.unregistered_license));
    }
    public String getExpirationDate(){
        // Falls back to a fixed placeholder when no expiry date is stored.
        return preferencesManager.expirationDate().getOr("<brak daty>");
    }
}
