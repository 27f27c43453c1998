// Stand-in for the sign-in and share service's ShareAction: collects the media, the platforms to
// offer and the listener; open() records itself as the last opened share and answers, on the main
// thread, onStart then onResult for the first offered platform (as if the user picked it).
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

    private UMWeb media;
    private List<SHARE_MEDIA> displayList = new ArrayList<>();
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    /** The last ShareAction whose open() was called, or null. */
    public static synchronized ShareAction lastOpened() {
        return lastOpened;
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
        synchronized (ShareAction.class) {
            lastOpened = this;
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
                listener.onResult(platform);
            }
        });
    }
}
