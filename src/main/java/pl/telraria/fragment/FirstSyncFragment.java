/*
 * Shows progress of the first packet download and offers a retry after a failure, reacting to
 * PacketsManager state and to the events delivered to the two onEvent handlers.
 */
package pl.telraria.fragment;

import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.manager.PacketsManager;

import timber.log.Timber;

public class FirstSyncFragment extends BaseFragment {

    protected TextView stats;
    protected TextView errorText;
    protected View retry;
    protected View loading;

    protected PacketsManager packetsManager;

    protected void startDownload() {
        // Prevents starting a second download while one is running; the repeated request is only
        // logged.
        if (packetsManager.isWorking()) {
            Timber.i("ALREADY DOING STH");
        } else {
            packetsManager.getPackets();
        }
    }

    protected void retry() {
        startDownload();
    }

    @Subscribe
    public void onEvent(PacketsManager.DownloadStats stats) {
        // Shows downloaded over total, e.g. 3 of 10 packets displays 3/10.
        this.stats.setText(stats.getDownloaded() + "/" + stats.getAll());
    }

    @Subscribe
    public void onEvent(PacketsManager.Changed changed) {
        updateState();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateState();
    }

    private void updateState() {
        // Null while no view is bound, so changes arriving before binding or after onDestroyView
        // are ignored.
        if (loading == null) {
            return;
        }

        if (packetsManager.isWorking()) {
            loading.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
        } else if (packetsManager.getError() != null) {
            loading.setVisibility(View.GONE);
            retry.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(packetsManager.getError());
        }

    }
}
