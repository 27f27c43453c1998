// Stand-in for the image-pick library's TImage: the path of one picked image (its copy in the
// app's cache serves as the "compressed" file).
package com.jph.takephoto.model;

public class TImage {

    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
