package com.microblink.liveness.entities.recognizers.blinkid.imageresult;

import com.microblink.liveness.image.Image;

/**
 * Result side of FaceImageOptions; LivenessRecognizer.Result returns null when no face image
 * exists.
 */
public interface FaceImageResult {
    public static final String CLASS_NAME = "com.microblink.liveness.entities.recognizers.blinkid.imageresult.FaceImageResult";
    Image getFaceImage();
}
