package com.microblink.liveness.entities.recognizers.framegrabber;

import android.os.Parcelable;

import com.microblink.liveness.image.Image;

/**
 * Extends Parcelable, so every implementation must be writable to and readable from a Parcel.
 */
public interface FrameCallback extends Parcelable {
    void onFrameAvailable(Image image, boolean flag, double value);
}
