/*
 * Shows license-check state from LicenseManager and lets the user start a check. update copies the
 * manager's working flag, error text, error-hint visibility and Play user id into the views. It
 * runs from setupAfterViews, on resume and on every LicenseManager.Changed event. Adding a device
 * requires the license checkbox, tapping textView3 posts a PDF request on the bus, and the error
 * hint opens help through the main activity.
 */
package pl.telraria.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import carbon.widget.ImageView;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.app.R;
import pl.telraria.manager.LicenseManager;
import pl.telraria.manager.RegistrationManager;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.ErrorView;

public class LicenseFragment extends BaseFragment {

    protected ToastUtils toastUtils;

    protected View spinnerLoading;
    protected  ErrorView error;
    protected  TextView playIdTxt;

    protected EditText pin;
    protected Button addDevice;
    protected CheckBox checkboxLicense;
    protected TextView textView3;
    protected View licCheckTxt;


    protected AndroidUtils androidUtils;

    protected void textView3() {
        sendPdfRequest();
    }


    protected void setupAfterViews() {
        // The click reads the error hint text when it happens, not when the listener is set.
        errorHint.setOnClickListener(view -> helpActionProvider.helpClicked(licenseManager.getErrorHintText()));
        update();
    }


    protected void addDevice() {
        // A check starts only when the confirmation box is ticked; otherwise a toast is shown and
        // nothing else happens.
        if (checkboxLicense.isChecked()) {
            licenseManager.doCheck();
        } else {
            toastUtils.displayShort(getString(R.string.license_toast_conf_text));
        }
    }

    private String getPin() {
        return pin.getText().toString().trim();
    }



    protected void pin() {
        registrationManager.clearError();
    }


    protected LicenseManager licenseManager;

    protected RegistrationManager registrationManager;

    @Override
    public void onResume() {
        super.onResume();

        update();
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while the PIN field is still part of the view.
        androidUtils.hideKeyboard(pin);
        super.onDestroyView();
    }

    private void update() {
        {
            // The spinner and the check text share the working flag, so they appear and disappear
            // together.
            spinnerLoading.setVisibility(licenseManager.isWorking() ? View.VISIBLE : View.GONE);
            licCheckTxt.setVisibility(licenseManager.isWorking() ? View.VISIBLE : View.GONE);
            error.setText(licenseManager.getErrorText());
            // The hint follows the error text just set: empty error text hides it, and any text
            // shows it.
            errorHint.setVisibility(TextUtils.isEmpty(error.getText()) ? View.GONE : View.VISIBLE);
            playIdTxt.setText(licenseManager.getPlayUserId());
            // A null or empty Play user id hides its label.
            playIdTxt.setVisibility(TextUtils.isEmpty(licenseManager.getPlayUserId()) ? View.GONE : View.VISIBLE);
        }

    }

    public class ShowPdfRequest {

        public String getName() {
            return name;
        }

        String name;

        ShowPdfRequest(String name) {
            this.name = name;
        }
    }

    @Subscribe
    public void onEvent(LicenseManager.Changed event) {

         update();

    }

    protected void setup() {
    }

    public void sendPdfRequest() {

        // The file name is the pdf_lic_filename string plus .pdf, so a value of terms gives
        // terms.pdf.
        bus.post(new ShowPdfRequest(getString(R.string.pdf_lic_filename) + ".pdf"));
    }

    public interface HelpActionProvider {

        void helpClicked(String hint);
    }

    /**
     * Kept in a final field so the error-hint click in setupAfterViews can pass its hint text to
     * the main activity's simple help.
     */
    final HelpActionProvider helpActionProvider = new HelpActionProvider() {

        @Override
        public void helpClicked(String hint) {
            getMainActivity().showSimpleHelp(hint);
        }
    };
    protected EventBus bus;
    protected ImageView errorHint;
}
