package com.microblink.identityverification.visage.result.api

import android.graphics.Bitmap

/**
 * Result of performing liveness.
 *
 * @param faceImage image of the face used for the liveness check
 */
@Deprecated("")
data class LivenessResult(val faceImage: Bitmap)
