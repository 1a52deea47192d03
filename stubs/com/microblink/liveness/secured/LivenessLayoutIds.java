// Stand-in for the liveness SDK's LivenessLayoutIds: the splash layout shown until the camera gives its first frame.
package com.microblink.liveness.secured;

import com.microblink.liveness.library.R;

public final class LivenessLayoutIds {
    public static int splashScreenLayout = R.layout.mb_liveness_splash;

    private LivenessLayoutIds() {
    }
}
