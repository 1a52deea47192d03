// Stand-in for the liveness SDK's ImageBuilder: wraps a native image context in an Image.
package com.microblink.liveness.image;

public final class ImageBuilder {
    private ImageBuilder() {
    }

    /** borrowed: the context belongs to owner (e.g. a result), which the Image then keeps alive. */
    public static Image buildImageFromNativeContext(long nativeContext, boolean borrowed, Object owner) {
        return new Image(nativeContext, borrowed ? owner : null);
    }
}
