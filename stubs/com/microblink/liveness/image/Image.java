// Stand-in for the liveness SDK's Image: a native ARGB image (the face image of a liveness result).
package com.microblink.liveness.image;

import android.graphics.Bitmap;

public class Image {
    private static native int nativeGetWidth(long nativeContext);

    private static native int nativeGetHeight(long nativeContext);

    private static native int[] nativeGetPixels(long nativeContext);

    private final long nativeContext;
    /** Holds whatever owns the native image, so that it outlives this Image. */
    private final Object owner;

    Image(long nativeContext, Object owner) {
        this.nativeContext = nativeContext;
        this.owner = owner;
    }

    /** A copy of the pixels as an ARGB_8888 Bitmap, or null when the image is empty. */
    public Bitmap convertToBitmap() {
        int width = nativeGetWidth(nativeContext);
        int height = nativeGetHeight(nativeContext);
        int[] pixels = nativeGetPixels(nativeContext);
        if (width <= 0 || height <= 0 || pixels == null) {
            return null;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
