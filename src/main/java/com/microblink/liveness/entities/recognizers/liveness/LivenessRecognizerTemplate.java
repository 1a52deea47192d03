package com.microblink.liveness.entities.recognizers.liveness;

import android.content.Context;

import com.microblink.liveness.entities.recognizers.liveness.callback.LivenessCallback;
import com.microblink.liveness.geometry.Rectangle;

class LivenessRecognizerTemplate {
    private InternalLivenessCallback internalCallback;

    /**
     * Sets the license from the Context, then sets the tracker config path under the app files
     * directory.
     */
    public LivenessRecognizerTemplate(Context context, String licenseKey) {
        this();
        licenseKeyNativeSet(context, licenseKey);
        resourcesPathNativeSet(0, context.getFilesDir().getAbsolutePath() + "/trackerdata/Facial Features Tracker - High.cfg");
    }

    private static native String licenseKeyNativeGet(long nativeContext);

    private static native void licenseKeyNativeSet(Context context, String licenseKey);

    private static native float[] faceRoiNativeGet(long nativeContext);

    private static native void faceRoiNativeSet(long nativeContext, float x, float y, float width, float height);

    private static native void livenessCallbackNativeSet(long nativeContext, InternalLivenessCallback callback);

    private static native void resourcesPathNativeSet(long nativeContext, String path);

    public Rectangle getFaceRoi() {
        // Expects four floats in the order x, y, width, height.
        float[] floats = faceRoiNativeGet(0);
        return new Rectangle(floats[0], floats[1], floats[2], floats[3]);
    }

    public void setFaceRoi(Rectangle faceRoi) {
        faceRoiNativeSet(0, faceRoi.getX(), faceRoi.getY(), faceRoi.getWidth(), faceRoi.getHeight());
    }

    public void setLivenessCallback(LivenessCallback livenessCallback) {
        // Passing null clears the stored adapter and passes null to native code.
        if (null != livenessCallback) {
            internalCallback = new InternalLivenessCallback(livenessCallback);
        } else {
            internalCallback = null;
        }
        livenessCallbackNativeSet(0, internalCallback);
    }

    public String getLicenseKey() {
        return licenseKeyNativeGet(0);
    }

    private LivenessRecognizerTemplate() {

    }

    /**
     * toString returns the same text as LivenessRecognizer.Result.
     */
    static class Result {

        @Override
        public String toString() {
            return "Liveness Recognizer";
        }

    }

}
