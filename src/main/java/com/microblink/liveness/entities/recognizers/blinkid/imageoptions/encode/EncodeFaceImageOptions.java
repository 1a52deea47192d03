package com.microblink.liveness.entities.recognizers.blinkid.imageoptions.encode;

/**
 * Lets a recognizer be told whether its result should also carry the face image as encoded bytes.
 */
public interface EncodeFaceImageOptions {
    public static final String CLASS_NAME = "com.microblink.liveness.entities.recognizers.blinkid.imageoptions.encode.EncodeFaceImageOptions";
    void setEncodeFaceImage(boolean encodeImage);

    boolean shouldEncodeFaceImage();
}
