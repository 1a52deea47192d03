// Stand-in for the liveness SDK's CameraType: which camera the scanning view uses.
package com.microblink.liveness.hardware.camera;

public enum CameraType {
    CAMERA_DEFAULT,
    CAMERA_FRONTFACE
}
