// Stand-in for the sign-in and share service's ShareAction: collects the media, the platforms to
// offer and the listener; open() records itself as the last opened share and answers, on the main
// thread, onStart then onCancel for the first offered platform, unless a test set through
// setShared that shares are made: then onResult (as if the user picked that platform and shared).
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShareAction {

    private static ShareAction lastOpened;
    private static boolean shared;

    private UMWeb media;
    private List<SHARE_MEDIA> displayList = new ArrayList<>();
    private UMShareListener callback;

    /**
     * The activity is ignored here; the library's ShareAction uses it to show the share panel and
     * open the chosen platform.
     */
    public ShareAction(Activity activity) {
    }

    /** The last ShareAction whose open() was called, or null. */
    public static synchronized ShareAction lastOpened() {
        return lastOpened;
    }

    /** Whether the next shares are made (onResult) or cancelled (onCancel, the default). */
    public static synchronized void setShared(boolean made) {
        shared = made;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms == null ? new ArrayList<SHARE_MEDIA>() : new ArrayList<>(Arrays.asList(platforms));
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public UMWeb getMedia() {
        return media;
    }

    public List<SHARE_MEDIA> getDisplayList() {
        return Collections.unmodifiableList(displayList);
    }

    public void open() {
        final boolean made;
        synchronized (ShareAction.class) {
            lastOpened = this;
            made = shared;
        }
        final UMShareListener listener = callback;
        if (listener == null || displayList.isEmpty()) {
            return;
        }
        final SHARE_MEDIA platform = displayList.get(0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (made) {
                    listener.onResult(platform);
                } else {
                    listener.onCancel(platform);
                }
            }
        });
    }
}
