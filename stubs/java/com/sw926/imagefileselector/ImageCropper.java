// Stand-in for ImageCropper of com.sw926.imagefileselector (not served here): crops an image file
// with the system crop activity ("com.android.camera.action.CROP") into a new file of the external
// image cache, and names the FileProvider that shares the files of this package.
package com.sw926.imagefileselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

public class ImageCropper {

    public enum CropperErrorResult {
        error,
        canceled,
        notSupport
    }

    public interface ImageCropperCallback {
        void onSuccess(String file);

        void onError(CropperErrorResult result);
    }

    private static final String CROP_ACTION = "com.android.camera.action.CROP";
    private static final int NO_REQUEST = -1;
    private static final String KEY_REQUEST_CODE = "ImageCropper.requestCode";
    private static final String KEY_OUTPUT_FILE = "ImageCropper.outputFile";

    private ImageCropperCallback callback;
    /** Request code of the crop that waits for its result, NO_REQUEST when none does. */
    private int requestCode = NO_REQUEST;
    private String outputFile;

    /**
     * Authority of the FileProvider for the files of CommonUtils.generateExternalImageCacheFile;
     * the manifest declares the provider under this name.
     */
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".imagefileselector.fileprovider";
    }

    public void setCallback(ImageCropperCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the crop activity on the local file at path; the result comes to
     * fragment.onActivityResult with requestCode. Without a crop activity the callback gets
     * notSupport.
     */
    public void cropImage(Fragment fragment, String path, int requestCode) {
        Context context = fragment.requireContext();
        File input = new File(path);
        if (!input.isFile()) {
            fail(CropperErrorResult.error);
            return;
        }
        File output = CommonUtils.generateExternalImageCacheFile(context, ".jpg");
        Uri inputUri;
        Uri outputUri;
        try {
            inputUri = FileProvider.getUriForFile(context, getFileProviderName(context), input);
            outputUri = FileProvider.getUriForFile(context, getFileProviderName(context), output);
        } catch (IllegalArgumentException e) {
            // The file lies outside the folders the FileProvider shares.
            fail(CropperErrorResult.error);
            return;
        }
        Intent intent = new Intent(CROP_ACTION);
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        ClipData clip = ClipData.newRawUri(null, inputUri);
        clip.addItem(new ClipData.Item(outputUri));
        intent.setClipData(clip);
        // The clip carries both URIs, so the flags grant the crop activity read and write on them.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        this.requestCode = requestCode;
        outputFile = output.getPath();
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            this.requestCode = NO_REQUEST;
            outputFile = null;
            fail(CropperErrorResult.notSupport);
        }
    }

    /** Takes the result of cropImage (other request codes are ignored). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NO_REQUEST || requestCode != this.requestCode) {
            return;
        }
        File output = outputFile == null ? null : new File(outputFile);
        this.requestCode = NO_REQUEST;
        outputFile = null;
        if (resultCode == Activity.RESULT_OK && output != null && output.length() > 0) {
            succeed(output.getPath());
            return;
        }
        if (output != null) {
            output.delete();
        }
        fail(resultCode == Activity.RESULT_CANCELED ? CropperErrorResult.canceled : CropperErrorResult.error);
    }

    /**
     * Keeps a running crop across the recreation of its fragment; onRestoreInstanceState takes it
     * back.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_REQUEST_CODE, requestCode);
        outState.putString(KEY_OUTPUT_FILE, outputFile);
    }

    /** Takes back a crop that onSaveInstanceState kept; a bundle without it changes nothing. */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey(KEY_REQUEST_CODE)) {
            return;
        }
        requestCode = savedInstanceState.getInt(KEY_REQUEST_CODE, NO_REQUEST);
        outputFile = savedInstanceState.getString(KEY_OUTPUT_FILE);
    }

    private void succeed(String file) {
        if (callback != null) {
            callback.onSuccess(file);
        }
    }

    private void fail(CropperErrorResult result) {
        if (callback != null) {
            callback.onError(result);
        }
    }
}
