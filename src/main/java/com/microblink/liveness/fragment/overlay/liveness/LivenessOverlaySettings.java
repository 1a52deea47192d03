/*
 * Holds the configuration for the liveness overlay: the recognizer transferable, camera settings,
 * beep and splash resource ids and an optional debug image listener. Only the nested Builder can
 * create it, through the private constructor, and the instance has getters but no setters, so its
 * values stay as built. The controller reads it while constructing and when the camera view is
 * created.
 */
package com.microblink.liveness.fragment.overlay.liveness;

import com.microblink.liveness.entities.recognizers.liveness.LivenessRecognizerTransferable;
import com.microblink.liveness.fragment.overlay.components.settings.OverlayCameraSettings;
import com.microblink.liveness.hardware.camera.CameraType;
import com.microblink.liveness.image.DebugImageListener;

public class LivenessOverlaySettings {

    private LivenessRecognizerTransferable livenessRecognizerTransferable;

    private OverlayCameraSettings cameraSettings;

    private int beepSoundResourceId;

    private int splashScreenLayoutResourceId;

    private DebugImageListener debugImageListener;

    /**
     * Private so that every instance comes from Builder.build, which passes its current field
     * values through unchanged.
     */
    private LivenessOverlaySettings(LivenessRecognizerTransferable livenessRecognizerTransferable,
                                    OverlayCameraSettings cameraSettings,
                                    int beepSoundResourceId,
                                    int splashScreenLayoutResourceId,
                                    DebugImageListener debugImageListener) {
        this.livenessRecognizerTransferable = livenessRecognizerTransferable;
        this.cameraSettings = cameraSettings;
        this.beepSoundResourceId = beepSoundResourceId;
        this.splashScreenLayoutResourceId = splashScreenLayoutResourceId;
        this.debugImageListener = debugImageListener;
    }

    public int getBeepSoundResourceId() {
        return beepSoundResourceId;
    }

    public OverlayCameraSettings getCameraSettings() {
        return cameraSettings;
    }

    /**
     * Null when the Builder never received a listener; the controller then skips the debug image
     * callback.
     */
    public DebugImageListener getDebugImageListener() {
        return debugImageListener;
    }

    /**
     * The controller takes the recognizer from this object and also saves and clears recognizer
     * state through it.
     */
    public LivenessRecognizerTransferable getLivenessRecognizerTransferable() {
        return livenessRecognizerTransferable;
    }

    public int getSplashScreenLayoutResourceId() {
        return splashScreenLayoutResourceId;
    }

    /**
     * Each setter overwrites its field and returns this builder for chaining; build can be called
     * again and produces a new settings object from the current values.
     */
    public static class Builder {

        private LivenessRecognizerTransferable livenessRecognizerTransferable;

        private OverlayCameraSettings cameraSettings;

        /**
         * Both resource ids stay 0 unless their setters are called, and build passes that 0
         * through unchanged.
         */
        private int beepSoundResourceId;

        private int splashScreenLayoutResourceId;

        private DebugImageListener debugImageListener;

        /**
         * The transferable is required up front, while camera settings default to a front-facing
         * camera built here; setCameraSettings replaces them entirely.
         */
        public Builder(LivenessRecognizerTransferable livenessRecognizerTransferable) {
            this.cameraSettings = new OverlayCameraSettings.Builder()
                    .setType(CameraType.CAMERA_FRONTFACE)
                    .build();
            this.livenessRecognizerTransferable = livenessRecognizerTransferable;
        }

        public LivenessOverlaySettings build() {
            return new LivenessOverlaySettings(livenessRecognizerTransferable,
                    cameraSettings,
                    beepSoundResourceId,
                    splashScreenLayoutResourceId,
                    debugImageListener);
        }

        public Builder setBeepSoundResourceId(int beepSoundResourceId) {
            this.beepSoundResourceId = beepSoundResourceId;
            return this;
        }

        public Builder setCameraSettings(OverlayCameraSettings cameraSettings) {
            this.cameraSettings = cameraSettings;
            return this;
        }

        public Builder setDebugImageListener(DebugImageListener debugImageListener) {
            this.debugImageListener = debugImageListener;
            return this;
        }

        public Builder setSplashScreenLayoutResourceId(int splashScreenLayoutResourceId) {
            this.splashScreenLayoutResourceId = splashScreenLayoutResourceId;
            return this;
        }
    }
}
