/*
 * Declares pause, resume and cancel operations on a verification flow, and only resume takes a
 * Context.
 */
package com.microblink.identityverification.result.api

import android.content.Context

interface VerificationFlowHandler {
    fun pauseVerificationFlow()
    fun resumeVerificationFlow(context: Context)
    fun cancelVerificationFlow()
}
