/*
 * Read-only view of run-wide settings used during verification: host activity, flow handler,
 * session token, public key pins, request timeout and extra request headers.
 */
package com.microblink.identityverification.manager

import android.app.Activity
import com.microblink.identityverification.manager.config.api.service.VerificationServiceSettings
import com.microblink.identityverification.result.api.VerificationFlowHandler

interface VerificationContext {
    val hostActivity: Activity
    val verificationFlowHandler: VerificationFlowHandler
    val sessionToken: String
    val areScreenshotsDisabled: Boolean
    val shouldUseSessionToken: Boolean
    val publicKeyPins: Array<String>
    val requestTimeout: VerificationServiceSettings.RequestTimeout
    val additionalRequestHeaders: Map<String, String>
}
