package com.microblink.liveness.entities.recognizers.blinkid.imageresult;

/**
 * Result side of encoded face image support: the face image as a byte array.
 */
public interface EncodedFaceImageResult {
    public static final String CLASS_NAME = "com.microblink.liveness.entities.recognizers.blinkid.imageresult.EncodedFaceImageResult";
    byte[] getEncodedFaceImage();
}
