// Stand-in implementation of the image-pick library's TakePhoto, bound to one TakePhotoActivity:
// starts ACTION_PICK (image/*) or ACTION_IMAGE_CAPTURE, copies the picked content Uri or captured
// file into a new file in the cache directory, and reports it to takeSuccess / takeCancel / takeFail.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class TakePhotoImpl implements TakePhoto {

    static final int REQUEST_PICK = 0x7101;
    static final int REQUEST_CAPTURE = 0x7102;
    private static final String STATE_CAPTURE_URI = "takephoto.captureUri";

    private final TakePhotoActivity activity;
    /** Where the camera app was asked to write the picture; kept until its result arrives. */
    private Uri captureUri;

    TakePhotoImpl(TakePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        start(intent, REQUEST_PICK);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        if (outPutUri == null) {
            activity.takeFail(TResult.of(), "no output uri for the camera");
            return;
        }
        captureUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.takeFail(TResult.of(), "no app can handle " + intent.getAction());
        } catch (RuntimeException e) {
            // e.g. a file:// output Uri refused by the platform
            if (requestCode == REQUEST_CAPTURE) {
                captureUri = null;
            }
            activity.takeFail(TResult.of(), e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAPTURE) {
            return;
        }
        Uri source = requestCode == REQUEST_PICK ? (data == null ? null : data.getData()) : captureUri;
        if (requestCode == REQUEST_CAPTURE) {
            captureUri = null;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            activity.takeCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            activity.takeFail(TResult.of(), "unexpected result code " + resultCode);
            return;
        }
        if (source == null) {
            activity.takeFail(TResult.of(), "no image was returned");
            return;
        }
        File copy;
        try {
            copy = copyToCache(source);
        } catch (Exception e) {
            activity.takeFail(TResult.of(), e.getMessage() != null ? e.getMessage() : e.toString());
            return;
        }
        String path = copy.getAbsolutePath();
        activity.takeSuccess(TResult.of(new TImage(path)));
    }

    /**
     * The picked bytes are copied unchanged into a new take_*.jpg. No compressing or cropping is
     * done here, though the library does both when configured for them.
     */
    private File copyToCache(Uri source) throws IOException {
        File target = File.createTempFile("take_", ".jpg", activity.getCacheDir());
        InputStream in = activity.getContentResolver().openInputStream(source);
        if (in == null) {
            target.delete();
            throw new IOException("cannot open " + source);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            target.delete();
            throw e;
        }
        return target;
    }

    void onSaveInstanceState(Bundle outState) {
        if (captureUri != null) {
            outState.putParcelable(STATE_CAPTURE_URI, captureUri);
        }
    }

    void onRestoreInstanceState(Bundle savedState) {
        if (savedState != null && captureUri == null) {
            captureUri = savedState.getParcelable(STATE_CAPTURE_URI);
        }
    }
}
