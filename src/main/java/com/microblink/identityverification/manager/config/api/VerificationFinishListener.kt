/*
 * Callback with one method for each way a run ends: success, cancellation or failure.
 */
package com.microblink.identityverification.manager.config.api

interface VerificationFinishListener {

    fun onVerificationSuccess()

    fun onVerificationCanceled()

    fun onVerificationFailed()

}
