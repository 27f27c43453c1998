/*
 * Thin wrappers that start the TakePhoto flows. The camera path needs Myapp.instance and a
 * FileProvider registered under the authority string passed here. That provider must cover the
 * cache directory, or getUriForFile throws.
 */
package com.jalmevio.tt.link.Utils;

import android.support.v4.content.FileProvider;

import com.jalmevio.tt.link.Myapp;
import com.jph.takephoto.app.TakePhoto;

import java.io.File;

/**
 * Starts picking a picture through TakePhoto: from the gallery, or from the camera into a new
 * file in the app's cache. The picked image comes back to the activity's takeSuccess.
 */
public class TakePhotoUtils {

    private TakePhotoUtils() {
    }

    /**
     * 从相册选择
     */
    public static void selectImageFromGallery(TakePhoto takePhoto) {
        takePhoto.onPickFromGallery();
    }

    /**
     * 拍照，照片存到缓存目录下以时间命名的 jpg
     */
    public static void selectImageFrommCapture(TakePhoto takePhoto) {
        File dir = Myapp.instance.getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A millisecond timestamp gives each shot a new name. The file itself is not created here;
        // only its content uri is passed on.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        takePhoto.onPickFromCapture(FileProvider.getUriForFile(Myapp.instance, "com.jalmevio.tt.link.fileprovider", file));
    }

    /**
     * 从相册选择（发布页）
     */
    public static void selectImageFromXC(TakePhoto takePhoto) {
        takePhoto.onPickFromGallery();
    }
}
