/*
 * Callbacks for a liveness check's outcome: success delivers the result with a
 * VerificationFlowHandler, while failure passes no data.
 */
package com.microblink.identityverification.visage.manager.config.api

import com.microblink.identityverification.result.api.VerificationFlowHandler
import com.microblink.identityverification.visage.result.api.LivenessResult

@Deprecated("")
interface LivenessResultListener {
    fun onLivenessCheckSuccess(
        result: LivenessResult,
        flowHandler: VerificationFlowHandler
    )

    fun onLivenessCheckFailed()

}
