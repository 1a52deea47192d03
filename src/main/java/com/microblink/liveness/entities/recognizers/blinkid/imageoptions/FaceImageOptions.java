package com.microblink.liveness.entities.recognizers.blinkid.imageoptions;

/**
 * Lets a recognizer be told whether its result should include a face image.
 */
public interface FaceImageOptions {
    public static final String CLASS_NAME = "com.microblink.liveness.entities.recognizers.blinkid.imageoptions.FaceImageOptions";
    void setReturnFaceImage(boolean returnImage);

    boolean shouldReturnFaceImage();
}
