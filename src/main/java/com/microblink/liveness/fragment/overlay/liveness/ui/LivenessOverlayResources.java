/*
 * Loads the liveness overlay's look from the given style resource, with
 * MB_default_liveness_overlay_style passed as the fallback style. This covers its icons, text
 * appearances, colors and button corner radius.
 */
package com.microblink.liveness.fragment.overlay.liveness.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.microblink.liveness.fragment.overlay.OverlayResources;
import com.microblink.liveness.library.R;

class LivenessOverlayResources extends OverlayResources {

    /**
     * Java runs these field initializers right after the superclass constructor returns, before
     * loadAttributes() in the constructor body.
     */
    final Drawable torchOnDrawable = getDrawable(R.styleable.LivenessOverlay_mb_torchOnDrawable);
    final Drawable torchOffDrawable = getDrawable(R.styleable.LivenessOverlay_mb_torchOffDrawable);
    final Drawable exitScanDrawable = getDrawable(R.styleable.LivenessOverlay_mb_exitScanDrawable);
    final Drawable successIcon = getDrawable(R.styleable.LivenessOverlay_mb_successIcon);
    final Drawable errorIcon = getDrawable(R.styleable.LivenessOverlay_mb_errorIcon);

    final int instructionsTextAppearance = getTextAppearance(R.styleable.LivenessOverlay_mb_instructionsTextAppearance);
    final int btnTimeoutTextAppearance = getTextAppearance(R.styleable.LivenessOverlay_mb_btnTimeoutTextAppearance);

    final int successFlashColor = getColor(R.styleable.LivenessOverlay_mb_successFlashColor);
    final int circleOuterColor = getColor(R.styleable.LivenessOverlay_mb_circleOuterColor);
    final int circleColor = getColor(R.styleable.LivenessOverlay_mb_circleColor);
    final int circleProgressColor = getColor(R.styleable.LivenessOverlay_mb_circleProgressColor);
    final int circleSuccessColor = getColor(R.styleable.LivenessOverlay_mb_circleSuccessColor);
    final int circleCheckFailedColor = getColor(R.styleable.LivenessOverlay_mb_circleCheckFailedColor);
    final int btnTimeoutColor = getColor(R.styleable.LivenessOverlay_mb_btnTimeoutColor);
    final float btnCornerRadius = getDimension(R.styleable.LivenessOverlay_mb_btnCornerRadius);

    LivenessOverlayResources(Context context, int stylesLayoutId) {
        super(context, stylesLayoutId, R.style.MB_default_liveness_overlay_style);
        loadAttributes();
    }

    @Override
    protected int[] getStyleableAttributes() {
        // Each R.styleable.LivenessOverlay_* index used above is a position in this array.
        return R.styleable.LivenessOverlay;
    }
}
