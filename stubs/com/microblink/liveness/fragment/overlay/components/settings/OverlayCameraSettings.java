// Stand-in for the liveness SDK's OverlayCameraSettings: the camera an overlay asks the scanning view for.
package com.microblink.liveness.fragment.overlay.components.settings;

import com.microblink.liveness.hardware.camera.CameraType;
import com.microblink.liveness.view.recognition.RecognizerRunnerView;

public class OverlayCameraSettings {
    public final CameraType type;

    private OverlayCameraSettings(CameraType type) {
        this.type = type;
    }

    public void apply(RecognizerRunnerView view) {
        view.setCameraType(type);
    }

    public static class Builder {
        private CameraType type = CameraType.CAMERA_DEFAULT;

        public Builder setType(CameraType type) {
            this.type = type;
            return this;
        }

        public OverlayCameraSettings build() {
            return new OverlayCameraSettings(type);
        }
    }
}
