// Stand-in for the image-pick library's TResult: the images of one pick (none for a failed pick).
package com.jph.takephoto.model;

import java.util.ArrayList;
import java.util.Arrays;

public class TResult {

    private final ArrayList<TImage> images;

    private TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public static TResult of(TImage... images) {
        return new TResult(new ArrayList<>(Arrays.asList(images)));
    }

    public ArrayList<TImage> getImages() {
        return images;
    }
}
