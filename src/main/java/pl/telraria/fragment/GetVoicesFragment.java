/*
 * Shows the state of the voice download run by VoicesManager: a loading indicator while it works,
 * and otherwise an error message with a retry button when allowed. The view refreshes on resume
 * and on each VoicesManager Changed event. Retry restarts the download unless one is already
 * running, and abort only posts a request event on the default EventBus.
 */
package pl.telraria.fragment;

import android.view.View;
import android.widget.TextView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.app.R;
import pl.telraria.manager.VoicesManager;

import timber.log.Timber;

@EFragment(R.layout.fragment_get_voices)
public class GetVoicesFragment extends BaseFragment {
    @Bean
    protected VoicesManager voicesManager;

    @ViewById(R.id.text)
    protected TextView text;
    @ViewById(R.id.retry)
    protected View retry;
    @ViewById(R.id.loading)
    protected View loading;
    @ViewById(R.id.errorText)
    protected TextView errorText;
    @ViewById(R.id.longDownload)
    protected TextView longDownload;
    @ViewById(R.id.abort)
    protected View abort;
    @ViewById(R.id.stats)
    protected TextView stats;

    public static class Events {
        public static class RequestAbortTTSInit {
        }
    }

    protected void startDownload() {
        // Checking isWorking first prevents a second concurrent download; a busy manager is only
        // logged.
        if (voicesManager.isWorking()) Timber.i("ALREADY DOING STH");
        else voicesManager.downloadVoices();
    }

    @Click(R.id.retry)
    protected void retry() {
        startDownload();
    }

    @Click(R.id.abort)
    protected void abort() {
        // The abort itself is carried out by subscribers to RequestAbortTTSInit, not here.
        EventBus.getDefault().post(new Events.RequestAbortTTSInit());
    }

    @Subscribe
    public void onEvent(VoicesManager.Events.Changed changed) {
        updateState();
    }


    @Override
    public void onResume() {
        super.onResume();
        updateState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateState() {
        // loading serves as the check that the views are bound, because Changed events can arrive
        // while no view exists.
        if (loading == null) {
            return;
        }
        text.setText("Ładowanie syntezy mowy");
        longDownload.setText("Nie powinno przekroczyć 15 sekund");
        longDownload.setVisibility(View.VISIBLE);

        abort.setVisibility(View.VISIBLE);
        if (voicesManager.isWorking()) {
            loading.setVisibility(View.VISIBLE);
            retry.setVisibility(View.INVISIBLE);
            errorText.setVisibility(View.GONE);
        } else if (voicesManager.getError() != null) {
            loading.setVisibility(View.GONE);
            retry.setVisibility(voicesManager.shouldShowRetryButton() ? View.VISIBLE : View.INVISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(voicesManager.getError()
            );
        }
    }
}
