// Stand-in for ImageFileSelector of com.sw926.imagefileselector (not served here): picks an image
// from the gallery (ACTION_GET_CONTENT) or takes a photo (ACTION_IMAGE_CAPTURE into a FileProvider
// file) and hands the path of a local copy to its Callback.
package com.sw926.imagefileselector;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageFileSelector {

    public interface Callback {
        void onSuccess(String file);

        void onError(ErrorResult result);
    }

    private static final int NO_REQUEST = -1;
    private static final String KEY_REQUEST_CODE = "ImageFileSelector.requestCode";
    private static final String KEY_CAMERA_FILE = "ImageFileSelector.cameraFile";

    private final Context context;
    private Callback callback;
    /** Request code of the pick that waits for its result, NO_REQUEST when none does. */
    private int requestCode = NO_REQUEST;
    /** File the camera writes into; null for a gallery pick. */
    private String cameraFile;
    /** Fragment whose photo waits for the camera permission. */
    private Fragment waitingForPermission;

    public ImageFileSelector(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Opens the gallery; the result comes to fragment.onActivityResult with requestCode. */
    public void selectImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(fragment, intent, requestCode, null);
    }

    /**
     * Opens the camera; the result comes to fragment.onActivityResult with requestCode. When the
     * app declares the CAMERA permission, the camera may only be started once it is granted, so
     * it is asked for first and the answer goes through onRequestPermissionsResult.
     */
    public void takePhoto(Fragment fragment, int requestCode) {
        if (declaresPermission(Manifest.permission.CAMERA) && ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            this.requestCode = requestCode;
            waitingForPermission = fragment;
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
            return;
        }
        File file = CommonUtils.generateExternalImageCacheFile(context, ".jpg");
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, ImageCropper.getFileProviderName(context), file);
        } catch (IllegalArgumentException e) {
            fail(ErrorResult.error);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setClipData(ClipData.newRawUri(null, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(fragment, intent, requestCode, file.getPath());
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = waitingForPermission;
        if (fragment == null || requestCode != this.requestCode) {
            return;
        }
        waitingForPermission = null;
        this.requestCode = NO_REQUEST;
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted && fragment.isAdded()) {
            takePhoto(fragment, requestCode);
        } else {
            fail(granted ? ErrorResult.error : ErrorResult.permissionDenied);
        }
    }

    /**
     * Takes the result of selectImage or takePhoto (other request codes are ignored): the photo
     * file, or a copy of the picked image in the external image cache, goes to onSuccess.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == NO_REQUEST || requestCode != this.requestCode) {
            return;
        }
        String photo = cameraFile;
        this.requestCode = NO_REQUEST;
        cameraFile = null;
        if (resultCode != Activity.RESULT_OK) {
            if (photo != null) {
                new File(photo).delete();
            }
            fail(ErrorResult.canceled);
            return;
        }
        if (photo != null) {
            File file = new File(photo);
            if (file.length() > 0) {
                succeed(photo);
            } else {
                file.delete();
                fail(ErrorResult.error);
            }
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            fail(ErrorResult.error);
            return;
        }
        try {
            succeed(copyToCache(context, uri));
        } catch (IOException | SecurityException e) {
            fail(ErrorResult.error);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_REQUEST_CODE, requestCode);
        outState.putString(KEY_CAMERA_FILE, cameraFile);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey(KEY_REQUEST_CODE)) {
            return;
        }
        requestCode = savedInstanceState.getInt(KEY_REQUEST_CODE, NO_REQUEST);
        cameraFile = savedInstanceState.getString(KEY_CAMERA_FILE);
    }

    private void start(Fragment fragment, Intent intent, int requestCode, String cameraFile) {
        this.requestCode = requestCode;
        this.cameraFile = cameraFile;
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            this.requestCode = NO_REQUEST;
            this.cameraFile = null;
            fail(ErrorResult.error);
        }
    }

    private boolean declaresPermission(String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (permission.equals(requested)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always there.
        }
        return false;
    }

    /** Copies the content behind uri into a new file of the external image cache. */
    private static String copyToCache(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        if (TextUtils.isEmpty(extension)) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        if (TextUtils.isEmpty(extension)) {
            extension = "jpg";
        }
        File file = CommonUtils.generateExternalImageCacheFile(context, "." + extension);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            throw e;
        }
        return file.getPath();
    }

    private void succeed(String file) {
        if (callback != null) {
            callback.onSuccess(file);
        }
    }

    private void fail(ErrorResult result) {
        if (callback != null) {
            callback.onError(result);
        }
    }
}
