package com.microblink.identityverification.result.api

import android.graphics.Bitmap

/**
 * Face image from a liveness check. It is never null.
 */
data class FaceTecLivenessResult(
    /**
     * Face image saved from FaceTec liveness check.
     */
    val faceImage: Bitmap
)
