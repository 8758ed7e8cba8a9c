/*
 * Lets the user get one image from the device gallery, the camera, an in-app image search or an
 * in-app symbol browser, preview it, optionally crop it, and pass it to an ImagePickerListener
 * parent. setup() builds the ImageFileSelector and ImageCropper helpers and, when imageType is
 * set, opens that source straight away. Gallery and camera first check storage or media
 * permissions and request any that are missing through an activity-result launcher. Each source
 * ends in setResult() or symbolSelected(), and the shared file, title and isLoading fields drive
 * update(), which decides what the dialog shows. select() copies a local file into profile storage
 * under a content-hash name before notifying the parent.
 */
package pl.telraria.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sw926.imagefileselector.ErrorResult;
import com.sw926.imagefileselector.ImageCropper;
import com.sw926.imagefileselector.ImageFileSelector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import pl.telraria.app.R;
import pl.telraria.manager.ProfileManager;
import pl.telraria.model.DisplayableModel;
import pl.telraria.model.Symbol;
import pl.telraria.utils.ImageLoaderBridge;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.Toolbar;

import timber.log.Timber;

public class ImagePicker extends BaseDialogFragment implements View.OnClickListener, BrowserFragment.BrowserFragmentListener, ImageSearchFragment.OnImageSelectedListener {
    /**
     * Upper bound in bytes, checked against File.length() in saveToProfileSpace(); a file of
     * exactly this size is still accepted because the test is strictly greater-than.
     */
    private long maxFileSizeInProfileSpace = 1048576;

    /**
     * Chooses which source setup() opens: Drive opens the file selector, Packet the symbol
     * browser, Internet the image search and Photo the camera.
     */
    public enum ImageType {
        Photo,
        Packet,
        Drive,
        Internet
    }

    protected ImageView image;

    protected View selectButtons;

    protected View loading;

    protected Toolbar toolbar;

    protected TextView select;

    protected TextView crop;

    protected ImageLoaderBridge imageLoaderBridge;

    protected ToastUtils toastUtils;

    protected ProfileManager profileManager;

    /**
     * Source to open in setup(); null means none is opened and the user picks one from the select
     * buttons.
     */
    protected ImageType imageType;

    /**
     * Key handed back unchanged to the parent with every result; setup() asserts it is non-null.
     */
    protected String tag;

    protected String title;
    /**
     * Current image as a local path or an http(s) URL; null or empty means nothing has been picked
     * yet, and update() uses this to decide what to show.
     */
    protected String file;
    /**
     * Request codes for the selector and cropper launches, taken from the shared requestId counter
     * so each setup gets distinct codes.
     */
    protected int pickerRequestId;
    protected int cropperRequestId;

    private ImageFileSelector mImageFileSelector;
    private ImageCropper mImageCropper;

    /**
     * Registered during field initialisation so the launcher exists before the fragment is
     * created, as registerForActivityResult requires; it only opens the app settings screen and
     * ignores what comes back.
     */
    private ActivityResultLauncher<Intent> openSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                }
            });

    /**
     * Handles the answer to requestPermissions(). It does not retry the pick: after a grant, the
     * user has to tap the source again.
     */
    private final ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts
                            .RequestMultiplePermissions(), permissionResults -> {
                // Collects every permission the user refused.
                List<String> deniedPermissionList = new ArrayList<>();
                for(Map.Entry<String, Boolean> entry : permissionResults.entrySet()) {
                    if (!entry.getValue()) {
                        deniedPermissionList.add(entry.getKey());
                    }
                }
                if(!deniedPermissionList.isEmpty()) {
                    boolean trwale=false;
                    for (String permission : deniedPermissionList) {
                        // shouldShowRequestPermissionRationale returns false once a permission can
                        // no longer be prompted for, so one such permission among the refused ones
                        // sets trwale.
                        if(!shouldShowRequestPermissionRationale(permission)) {
                            trwale=true;
                        }
                    }

                    // The settings dialog is offered only in that case, because the system will
                    // not show its own prompt again; if every refused permission can still be
                    // asked for, nothing is shown.
                    if (trwale) {
                        // wyswietl dialog z proba otwarcia ustawien
                        toastUtils.showTwoButtonsCustomDialog(getContext(),
                                getString(R.string.image_picker_permission_rationale),
                                getString(R.string.rec_info_open_settings_button),
                                getString(R.string.cancel),
                                new ToastUtils.OnYesNoClicked() {
                                    @Override
                                    public void yes() {
                                        // otworz ustawnienia aplikacji
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // Points the application-details screen at this app's own
                                        // package.
                                        Uri uri = Uri.fromParts("package",
                                                getContext().getPackageName(), null);
                                        intent.setData(uri);
                                        openSettingsLauncher.launch(intent);
                                    }

                                    @Override
                                    public void dismiss() {

                                    }

                                    @Override
                                    public void no() {

                                    }
                                }, false);
                    }
                }
            });

    /**
     * Static and pre-incremented, so the counter is shared by every picker instance in the process
     * and starts over at 1000 when the process does.
     */
    static int requestId = 1000;

    /**
     * True from launching the file selector or camera until a callback or result arrives; it shows
     * the spinner and hides the select buttons.
     */
    boolean isLoading;

    @Override
    public void onClick(View view) {

    }

    /**
     * Result from the symbol browser opened by fromPacket(). The symbol's image goes to the parent
     * as it is, without the profile-space copy that select() makes; the listener is fetched before
     * dismiss() and notified after it.
     */
    @Override
    public void symbolSelected(int index, Symbol symbol) {
        toastUtils.dev("selected! "+symbol.getTitle());
        title = symbol.getTitle();
        ImagePickerListener parent = getParent();
        dismiss();
        parent.imageSelected(tag, symbol.getImage(),title);
    }

    /**
     * Multiple selection is not expected from the browser here; Assert.fail throws an
     * AssertionFailedError.
     */
    @Override
    public void symbolsSelected(int index, List<? extends DisplayableModel> symbol) {
        Assert.fail();
    }

    /**
     * Result from the image search opened by fromInternet(); the URL is kept as file and previewed
     * until the user confirms with select().
     */
    @Override
    public void onImageSelected(int index, String url, String name) {
        setResult(url, name);
    }

    /**
     * Common end point of every source and of cropping: replacing file and title and clearing
     * isLoading makes update() show the preview and enable select and crop.
     */
    protected void setResult(String file, String title) {
        Timber.i("XXTITLE " + title);
        this.file = file;
        this.title = title;
        setLoadingAndUpdate(false);
    }

    /**
     * Must run after the views are bound, because it uses toolbar, and update() uses the other
     * view fields.
     */
    protected void setup() {
        Assert.assertNotNull(tag);
        // Fresh request codes for each setup; results are matched to the launch that used them.
        pickerRequestId = randomRequestId();
        cropperRequestId = randomRequestId();

        toolbar.setNavigationOnClickListener(view -> dismiss());

        mImageFileSelector = new ImageFileSelector(getContext());
        mImageFileSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onSuccess(String file) {
                // The selector gives no title, so the current title is kept.
                setResult(file, title);
            }

            @Override
            public void onError(ErrorResult result) {
                // Clearing the loading flag first brings the select buttons back, whatever the
                // error.
                setLoadingAndUpdate(false);
                switch (result) {
                    case permissionDenied:
                        toastUtils.dev("Permission Denied");
                        break;
                    case canceled:
                        toastUtils.dev("Canceled");
                        break;
                    case error:
                        toastUtils.dev("Unknown Error");
                        break;
                }
            }
        });

        mImageCropper = new ImageCropper();
        mImageCropper.setCallback(new ImageCropper.ImageCropperCallback() {
            @Override
            public void onSuccess(String file) {
                setResult(file, title);
            }

            @Override
            public void onError(ImageCropper.CropperErrorResult result) {
                // After any cropper error the previous file stays as it was; both a specific dev
                // toast and the generic one below are shown.
                setLoadingAndUpdate(false);
                switch (result) {
                    case error:
                        toastUtils.dev("crop image error");
                        break;
                    case canceled:
                        toastUtils.dev("crop image canceled");
                        break;
                    case notSupport:
                        toastUtils.dev("crop image not support");
                        break;
                }
                toastUtils.dev("crop image error " + result);
            }
        });
        // Draws the initial state before any source is launched, so a file restored from saved
        // state is previewed at once.
        update();

        if (imageType != null) {
            switch (imageType) {
                case Drive:
                    fromFile();
                    break;
                case Packet:
                    fromPacket();
                    break;
                case Internet:
                    fromInternet();
                    break;
                case Photo:
                    fromCamera();
                    break;
                default:
                    Assert.fail("unsupported type "+imageType);
                    break;
            }
        }
    }

    /**
     * Splits on the platform separator and takes the last segment; a path with fewer than two
     * segments, such as photo.jpg, gives null, while /a/b.jpg splits into "", "a" and "b.jpg".
     */
    private String tryGetNameFromFile(String path) {
        String[] split = path.split(File.separator);
        if(split.length<2) {
            return null;
        }
        return split[split.length-1].replace("\\..*$","");
    }

    /**
     * Each change of isLoading goes through here, so the widgets are redrawn whenever the flag
     * changes.
     */
    private void setLoadingAndUpdate(boolean loading1) {
        isLoading = loading1;
        update();
    }

    /**
     * Pre-increment, so the first id handed out is 1001.
     */
    protected int randomRequestId() {
        return ++requestId;
    }

    protected ImagePickerListener getParent() {
        return (ImagePickerListener) findParent(ImagePickerListener.class);
    }

    /**
     * Gallery path. Without permissions it only requests them and returns; the selector is
     * launched on a later tap once they are granted.
     */
    @SuppressLint("RestrictedApi")
    protected void fromFile() {
        // check permissions
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            setLoadingAndUpdate(true);
            mImageFileSelector.selectImage(this, pickerRequestId);
        }
    }

    private void requestPermissions() {
        String[] permissions = null;
        // Below API 33 the legacy read and write storage permissions are requested; from API 33
        // the media-images permission replaces them.
        if (Build.VERSION.SDK_INT < 33) {
            permissions=new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
        } else {
            permissions=new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES
                    };
        }
        requestPermissionLauncher.launch(permissions);
    }

    @SuppressLint("InlinedApi")
    private boolean checkPermissions() {
        // Each flag defaults to true, so the check that does not apply to the running API level
        // cannot block the result. The non-short-circuit & evaluates both storage checks and gives
        // the same value as && would.
        boolean rw = true;
        if (Build.VERSION.SDK_INT < 33) {
            rw = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED &
                    ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED;
        }
        boolean image = true;
        if (Build.VERSION.SDK_INT >= 33) {
            image = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_MEDIA_IMAGES) ==
                    PackageManager.PERMISSION_GRANTED;
        }
        return rw && image;
    }

    /**
     * Camera path, gated by the same storage or media permissions as fromFile().
     */
    @SuppressLint("RestrictedApi")
    protected void fromCamera() {
        // check permissions
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            setLoadingAndUpdate(true);
            mImageFileSelector.takePhoto(this, pickerRequestId);
        }
    }

    /**
     * This fragment is passed as the receiver, and the picked URL comes back through
     * onImageSelected().
     */
    protected void fromInternet() {
        getMainActivity().showImageSearch(this, 4);
    }

    /**
     * This fragment is passed as the receiver, and the picked symbol comes back through
     * symbolSelected().
     */
    protected void fromPacket() {
        getMainActivity().showBrowserForSingleFragment(this, 1);
    }

    /**
     * Crops the current file; the crop button is enabled only when a file exists, and the cropper
     * callback replaces file with the cropped output.
     */
    protected void crop() {
        mImageCropper.cropImage(this, file, cropperRequestId);
    }

    /**
     * The dialog is dismissed before the copy, so a failure leaves it closed: an oversize or I/O
     * error goes to Crashlytics and the parent is not notified. On success the parent gets the
     * hash-based name returned by saveToProfileSpace(), not the original path.
     */
    protected void select() {
        ImagePickerListener parent = getParent();
        dismiss();
        try {
            file = saveToProfileSpace(file, maxFileSizeInProfileSpace);
            Timber.i("onImageSelected " + file + " -> " + file);
            parent.imageSelected(tag, file, title);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void log(String s) {
        Timber.i("IMAPIC " + s);
    }

    /**
     * Copies the file into profile image storage, named by its checksum plus its original
     * extension, and returns that name. For example, photo.jpg becomes a 32-character hex digest
     * followed by .jpg. Identical contents map to the same name. The source file is deleted after
     * the copy.
     */
    private String saveToProfileSpace(String file, long maxSize) throws IOException {
        long time = System.currentTimeMillis();
        File f = new File(file);
        Timber.d("file size " + f.length());
        // A file over maxSize, such as 2,000,000 bytes against 1048576, triggers a long toast and
        // an IOException before anything is copied.
        if (f.length() > maxSize) {
            toastUtils.displayLong(getString(R.string.max_file_size_exceeded));
            throw new IOException("MAX_MULTIPART_FILE_SIZE exceeded");
        }
        String newFile = getChecksum(f) + "." + FilenameUtils.getExtension(f.getName());
        FileUtils.copyFile(f, profileManager.getImageFile(newFile));
        // The boolean result of delete() is ignored.
        f.delete();
        Timber.i("save time " + (System.currentTimeMillis() - time) + "ms");
        return newFile;
    }

    @SuppressLint("ApacheCommonsCodecHexEncodeHexString")
    private String getChecksum(File f) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(f);
            return new String(Hex.encodeHex(DigestUtils.md5(inputStream)));
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Recomputes every widget from file and isLoading, so it can follow any state change, but it
     * needs the view fields to be bound.
     */
    private void update() {
        // The select buttons appear only when there is neither an image nor a pending load.
        selectButtons.setVisibility(!hasFile() && !isLoading() ? View.VISIBLE : View.GONE);
        loading.setVisibility(isLoading() ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the preview's space in the layout.
        image.setVisibility(!hasFile() ? View.INVISIBLE : View.VISIBLE);
        select.setEnabled(hasFile());
        crop.setEnabled(select.isEnabled());
        if (hasFile()) {
            if (file.startsWith("http")) {
                imageLoaderBridge.load(image, file, 2L);
            } else {
                imageLoaderBridge.load(image, Uri.fromFile(new File(file)).toString(), 2L);
            }
        } else {
            image.setImageDrawable(null);
        }
    }

    private boolean isLoading() {
        return isLoading;
    }

    private boolean hasFile() {
        return !TextUtils.isEmpty(file);
    }

    /**
     * Each activity result goes to both helpers along with its request code, which the launches
     * set to pickerRequestId or cropperRequestId.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.i("--- onActivityResult");
        mImageFileSelector.onActivityResult(getContext(), requestCode, resultCode, data);
        mImageCropper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The helpers keep their own pending state, and saving and restoring it lets them process a
     * result that arrives after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mImageFileSelector.onSaveInstanceState(outState);
        mImageCropper.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        mImageFileSelector.onRestoreInstanceState(savedInstanceState);
        mImageCropper.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only the file selector takes part in this framework callback; the permissions this class
     * requests itself are handled by requestPermissionLauncher.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mImageFileSelector.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    /**
     * Implemented by the parent found through findParent(); image is a profile file name after
     * select(), or the symbol's image value from the browser.
     */
    public interface ImagePickerListener {
        void imageSelected(String tag, String image, String title);
    }
}
