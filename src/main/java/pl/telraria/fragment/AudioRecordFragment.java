/*
 * Shows an audio recording screen as a dialog and hands the recorded bytes to an enclosing
 * AudioRecorderListener. Its Compose content is driven by an AudioRecordViewModel wrapped around
 * the shared AudioRecorder. The view fields and injected helpers are filled in by a subclass
 * before setup runs. setup builds the model, wires the toolbar and the permission wall, and tells
 * the recorder the screen opened. A permission wall covers the screen while RECORD_AUDIO is
 * missing: onResume re-checks it, a tap on the wall asks for it, and a permanent refusal leads to
 * a dialog that opens the app's settings page.
 */
package pl.telraria.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.telraria.app.R;
import pl.telraria.fragment.compose.AudioRecordViewModel;
import pl.telraria.fragment.compose._composeAudioRecordFragmentKt;
import pl.telraria.manager.AudioRecorder;
import pl.telraria.manager.ProfileManager;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.Toolbar;

import timber.log.Timber;

public class AudioRecordFragment extends BaseDialogFragment {

    protected ImageView image;

    protected ComposeView composeView;

    protected View permissionWall;

    protected Toolbar toolbar;

    protected TextView select;

    /**
     * Callback for the host that opened this dialog. It receives the tag from the fragment
     * arguments together with the raw recorded audio, which lets the host match the result to its
     * request.
     */
    public interface AudioRecorderListener {
        void audioRecorded(String tag, byte[] bytes);
    }

    /**
     * Set from the "tag" argument before the view exists, and returned unchanged to the listener
     * in select.
     */
    protected String tag;

    protected EventBus bus;

    protected AudioRecorder audioRecorder;

    protected ToastUtils toastUtils;

    protected ProfileManager profileManager;

    /**
     * Written by setResult, and saved to and restored from the instance state bundle under the
     * keys "file" and "title".
     */
    protected String file, title;

    protected AudioRecordViewModel model;

    protected void setResult(String file, String title) {
        Timber.i("XXTITLE " + title);
        this.file = file;
        this.title = title;
    }

    /**
     * Must run after composeView, toolbar and permissionWall are assigned, because it dereferences
     * each of them. It runs once per created view, so each view gets a fresh model.
     */
    protected void setup() {
        model = new AudioRecordViewModel(audioRecorder);

        _composeAudioRecordFragmentKt.setContent(composeView, model);

        // Leaving by the back arrow ends the recorder session without delivering any audio to the
        // parent.
        toolbar.setNavigationOnClickListener(v -> {
            audioRecorder.onFragmentClosed();
            dismiss();
        });

        permissionWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });

        // Paired with the onFragmentClosed calls in the back handler, in select and in onDestroy.
        audioRecorder.onFragmentOpened();
    }

    /**
     * setup makes a model for each view, so each view's model is released with it.
     */
    @Override
    public void onDestroyView() {
        model.release();
        super.onDestroyView();
    }

    /**
     * Runs even when the dialog goes away by some other route, so the recorder still learns of the
     * close. After back or select the recorder has already been told once, so onFragmentClosed can
     * run twice.
     */
    @Override
    public void onDestroy() {
        audioRecorder.onFragmentClosed();
        super.onDestroy();
    }

    /**
     * Re-checked on every resume, so a permission granted in the system settings page hides the
     * wall when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();

        updatePermissionWallVisibility();
    }

    protected AudioRecorderListener getParent() {
        return findParent(AudioRecorderListener.class);
    }

    /**
     * Ignored while the recorder is still working, so a tap during recording has no effect. The
     * parent is looked up before dismiss and the bytes are read afterwards. The bytes go back with
     * the tag before the recorder is told the screen closed.
     */
    protected void select() {
        if (audioRecorder.isWorking()) {
            return;
        }

        AudioRecorderListener parent = getParent();
        dismiss();

        byte[] bytes = audioRecorder.getAudioAsBytes();
        parent.audioRecorded(tag, bytes);
        audioRecorder.onFragmentClosed();
    }

    /**
     * Request permissions after user click
     */
    private void requestPermissions() {
        String[] toRequest = {
                Manifest.permission.RECORD_AUDIO,
        };
        requestPermissionLauncher.launch(toRequest);
    }

    /**
     * Check whether the audio recording permission is granted.
     *
     * @return true, when permission granted, false otherwise
     */
    public boolean checkPermissions() {
        // Needs an attached fragment, because it reads getContext().
        boolean valid = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        return valid;
    }

    /**
     * Registered in a field initializer because AndroidX only allows registerForActivityResult
     * before the fragment reaches the created state. The result maps each requested permission to
     * whether it was granted, and any false entry counts as denied.
     */
    private final ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    List<String> denied = new ArrayList<>();
                    for (Map.Entry<String, Boolean> mapEntry : result.entrySet()) {
                        if (!mapEntry.getValue()) {
                            denied.add(mapEntry.getKey());
                        }
                    }

                    if (denied.isEmpty()) {    //Permission granted. hide message wall
                        permissionWall.setVisibility(View.GONE);
                    } else {      // permission denied.
                        //when no rationale should be shown for a denied permission, the user has rejected it permanently
                        boolean confirmedReject = false;
                        for (String r : denied) {
                            // Example: after a first refusal of RECORD_AUDIO a rationale is still
                            // allowed, so nothing is shown and the wall stays up for another tap.
                            // After a refusal with "don't ask again" the check returns false and
                            // the settings dialog appears.
                            if (shouldShowRequestPermissionRationale(r)) {
                            } else {
                                confirmedReject = true;
                            }
                        }

                        if (confirmedReject) {
                            //don't ask again. Info message
                            toastUtils.showTwoButtonsCustomDialog(getContext(),
                                    getString(R.string.rec_info_permissions),
                                    getString(R.string.rec_info_open_settings_button),
                                    getString(R.string.cancel),
                                    new ToastUtils.OnYesNoClicked() {
                                        @Override
                                        public void yes() {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // A package URI for this app makes the settings intent
                                            // open this app's own details page, where the
                                            // microphone permission can be granted.
                                            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                            intent.setData(uri);
                                            openSettingsLauncher.launch(intent);
                                        }

                                        @Override
                                        public void dismiss() {
                                        }

                                        @Override
                                        public void no() {

                                        }
                                    },
                                    false);
                        }
                    }
                }
            });

    /**
     * Nothing is done with the settings result; the wall is updated by onResume when the user
     * returns.
     */
    private ActivityResultLauncher<Intent> openSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                }
            });

    private void updatePermissionWallVisibility() {   //when no permission, overlay with message is visible.
        if (!checkPermissions()) {
            permissionWall.setVisibility(View.VISIBLE);
        } else {
            permissionWall.setVisibility(View.GONE);
        }
    }

}
