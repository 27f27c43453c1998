// Stand-in for the image-pick library's TakePhoto: starts a gallery pick or a camera capture and
// handles their activity results.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;

public interface TakePhoto {
    void onPickFromGallery();

    /** Takes a picture with the camera app, which writes it to outPutUri. */
    void onPickFromCapture(Uri outPutUri);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
