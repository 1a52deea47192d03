package com.microblink.identityverification.manager.config.api

import com.microblink.identityverification.result.api.DocumentResult
import com.microblink.identityverification.result.api.VerificationFlowHandler

/**
 * A listener interface for receiving document scan results.
 */
interface DocumentResultListener {

    /**
     * Called with the document result and the handler of the verification flow.
     */
    fun onResultConfirmed(result: DocumentResult, flowHandler: VerificationFlowHandler)
}
