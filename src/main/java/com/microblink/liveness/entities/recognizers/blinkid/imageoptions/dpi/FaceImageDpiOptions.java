package com.microblink.liveness.entities.recognizers.blinkid.imageoptions.dpi;

/**
 * Reads and sets the DPI value used for the face image.
 */
public interface FaceImageDpiOptions {
    int getFaceImageDpi();

    void setFaceImageDpi(int faceImageDpi);
}
