/*
 * Every call returns a new OkHttpVerificationService, so each caller gets its own OkHttpClient,
 * timeouts and pins built from the given settings.
 */
package com.microblink.identityverification.manager.verification

import com.microblink.identityverification.manager.VerificationContext
import com.microblink.identityverification.manager.config.api.service.VerificationServiceSettings

fun getVerificationService(verificationServiceSettings: VerificationServiceSettings,
                           verificationContext: VerificationContext): VerificationService =
    OkHttpVerificationService(verificationServiceSettings, verificationContext)
