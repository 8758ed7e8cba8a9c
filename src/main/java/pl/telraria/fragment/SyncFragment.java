/*
 * Screen for starting a manual Poll or Override synchronization, each only after a confirmation
 * dialog, and for showing SyncManager's progress. update switches between the working placeholder
 * and the buttons. When the sync ends it either shows a success toast and removes itself or shows
 * the error. startedByUser tells a sync the user confirmed apart from other completions and
 * survives recreation. Two device errors trigger an unregister, which the manager's unregistering
 * flag allows only once until the notice dialog is dismissed.
 */
package pl.telraria.fragment;

import android.view.View;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.app.R;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.SyncManager;
import pl.telraria.model.SyncDTO;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.ErrorView;

import timber.log.Timber;

@EFragment(R.layout.sync_fragment)
public class SyncFragment extends BaseFragment {

    @Bean
    protected SyncManager syncManager;
    @Bean
    protected ToastUtils toastUtils;
    @Bean
    protected
    AppStateController appStateController;
    @ViewById(R.id.placeholder)
    protected View placeholder;
    @ViewById(R.id.buttons)
    protected View buttons;
    @ViewById(R.id.error)
    protected
    ErrorView error;
    @Click
    protected void poll() {
        toastUtils.showTwoButtonsCustomDialog(getContext(),
                getString(R.string.get_poll_alert), getString(R.string.understand_synchronize),
                getString(R.string.cancel), new ToastUtils.OnYesNoClicked() {
                    @Override
                    public void yes() {
                        // Set before starting, so that a completion with a null error counts as
                        // success.
                        startedByUser = true;
                        syncManager.maybeSynchronize(SyncDTO.Type.Poll);
                    }

                    @Override
                    public void no() {
                        // nothing
                    }

                    @Override
                    public void dismiss() {
                        // nothing
                    }
                }, false);
    }


    @Click
    protected void override() {
        toastUtils.showTwoButtonsCustomDialog(getContext(),
                getString(R.string.send_override_alert), getString(R.string.understand_synchronize),
                getString(R.string.cancel), new ToastUtils.OnYesNoClicked() {
                    @Override
                    public void yes() {
                        startedByUser = true;
                        syncManager.maybeSynchronize(SyncDTO.Type.Override);
                    }

                    @Override
                    public void no() {
                        //nothing
                    }

                    @Override
                    public void dismiss() {
                        // nothing
                    }
                }, false);
    }

    @InstanceState
    protected boolean startedByUser;

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the manager's error once the view is gone, so the next opening starts without a
        // stale message.
        syncManager.clearError();
    }

    @Subscribe
    public void onEvent(SyncManager.Changed changed) {
        update();
    }

    /**
     * While working, the buttons hide, the placeholder shows and the error is blanked. When done,
     * success means either no error after a user start or the error_no_change text; anything else
     * is shown. A null error without a user start just blanks the message. The flag resets after
     * each completion.
     */
    private void update() {
        if (syncManager.isWorking()) {
            buttons.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
            error.setText(null);
        } else {
            placeholder.setVisibility(View.GONE);

            // getError is compared with a string resource, so it carries display text.
            if ((syncManager.getError() == null && startedByUser) ||
                    (syncManager.getError() != null && syncManager.getError().equals(getResources().getString(R.string.error_no_change)))) {
                toastUtils.displayLong(getString(R.string.synchro_success));
                removeSelf();
            } else {
                error.setText(syncManager.getError());
            }
            startedByUser = false;
            buttons.setVisibility(View.VISIBLE);
            // Runs after the error text is set, since it checks that text.
            isUnregistrationNeeded();
        }
    }

    private void isUnregistrationNeeded() {
        // Only the two device errors lead to unregistering, matched against the shown error text.
        if (error.getText().equals(getString(R.string.error_devices_not_exists)) || error.getText().equals(getString(R.string.error_devices_limit))) {
            Timber.e("Unregistering device due to unauthorized access");
            // The unregistering flag blocks a second unregister and dialog while one is pending;
            // dismissing the dialog clears it.
            if (!syncManager.isUnregistering()) {
                syncManager.setUnregistering(true);
                appStateController.unregister(false);

                toastUtils.showActionDialog(getContext(), getString(R.string.final_device_remove_after_synchro_check),
                        getString(R.string.rozumiem), new ToastUtils.OnActionClicked() {
                            @Override
                            public void dismissed() {
                                syncManager.setUnregistering(false);
                            }

                            @Override
                            public void action() {
                                // nothing
                            }
                        });
            }
        }
    }
}
