// Stand-in for the liveness SDK's LayoutIds: the overlay layout LivenessOverlayView inflates.
package com.microblink.liveness.secured;

import com.microblink.liveness.library.R;

public final class LayoutIds {
    public static int livenessOverlay = R.layout.mb_liveness_overlay;

    private LayoutIds() {
    }
}
