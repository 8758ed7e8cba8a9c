/*
 * A registration screen. When the license box is ticked, addDevice passes the trimmed PIN text to
 * RegistrationManager; otherwise a toast shows license_toast_conf_text. Progress and error text
 * are refreshed on resume and on each RegistrationManager.Changed event. textView3 posts a
 * ShowPdfRequest for the license PDF on the injected bus.
 */
package pl.telraria.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.app.R;
import pl.telraria.manager.RegistrationManager;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.ErrorView;

public class RegisterFragment extends BaseFragment {

    protected AndroidUtils androidUtils;

    protected EditText pin;

    protected TextView textView3;

    protected CheckBox checkboxLicense;

    protected View loading;

    protected ErrorView error;

    protected EventBus bus;

    protected RegistrationManager registrationManager;

    protected ToastUtils toastUtils;

    protected void textView3() {
        sendPdfRequest();
    }

    protected void addDevice() {
        if (checkboxLicense.isChecked()) {
            registrationManager.register(getPin());
        } else {
            toastUtils.displayShort(getString(R.string.license_toast_conf_text));
        }
    }

    private String getPin() {
        // Surrounding whitespace is dropped, e.g. " 1234 " is sent as "1234".
        return pin.getText().toString().trim();
    }

    protected void pin() {
        registrationManager.clearError();
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden before super.onDestroyView, while the pin field still belongs to
        // a live view.
        androidUtils.hideKeyboard(pin);
        super.onDestroyView();
    }

    private void update() {
        // The loading view shows only while the manager reports work in progress.
        loading.setVisibility(registrationManager.isWorking() ? View.VISIBLE : View.GONE);

        error.setText(registrationManager.getErrorText());
    }

    @Subscribe
    public void onEvent(RegistrationManager.Changed changed) {
        update();
    }

    public void sendPdfRequest() {
        // The file name is the pdf_lic_filename string with ".pdf" appended.
        bus.post(new ShowPdfRequest(getString(R.string.pdf_lic_filename)+".pdf"));
    }

    public class ShowPdfRequest {

        String name;

        public String getName() {
            return name;
        }

        ShowPdfRequest(String name) {

            this.name = name;
        }
    }

    protected void setup() {
    }
}
