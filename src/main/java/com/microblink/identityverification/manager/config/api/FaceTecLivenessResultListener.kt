package com.microblink.identityverification.manager.config.api

import com.microblink.identityverification.result.api.FaceTecLivenessResult

/**
 * A listener interface for receiving FaceTec Liveness result.
 */
interface FaceTecLivenessResultListener {

    /**
     * Called when FaceTec liveness check is successful.
     */
    fun onLivenessCheckSuccess(result: FaceTecLivenessResult)
}
