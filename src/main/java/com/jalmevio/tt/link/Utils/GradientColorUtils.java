/*
 * Each channel is shifted out, blended on its own and packed back, so alpha changes along with the
 * colour.
 */
package com.jalmevio.tt.link.Utils;

/**
 * Color between two ARGB colors: fraction 0 gives startColor, 1 gives endColor, each channel
 * interpolated linearly in between.
 */
public class GradientColorUtils {

    private GradientColorUtils() {
    }

    public static int getColor(float fraction, int startColor, int endColor) {
        // Clamping keeps every blended channel inside 0..255, so packing cannot spill into the
        // neighbouring byte.
        if (fraction < 0f) {
            fraction = 0f;
        } else if (fraction > 1f) {
            fraction = 1f;
        }
        int a = channel(fraction, (startColor >>> 24) & 0xFF, (endColor >>> 24) & 0xFF);
        int r = channel(fraction, (startColor >> 16) & 0xFF, (endColor >> 16) & 0xFF);
        int g = channel(fraction, (startColor >> 8) & 0xFF, (endColor >> 8) & 0xFF);
        int b = channel(fraction, startColor & 0xFF, endColor & 0xFF);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int channel(float fraction, int start, int end) {
        // Example: start 0x00, end 0xFF, fraction 0.5 gives 127.5, which Math.round makes 128.
        return Math.round(start + fraction * (end - start));
    }
}
