package com.microblink.identityverification.faceteconnector

/**
 * Interface with callback methods to be notified whether FaceTec SDK was successfully initialized
 * and whether initialized FaceTec SDK is ready to be used.
 */
interface InitializationCallback {
    /**
     * Called when FaceTec SDK was initialized.
     *
     * @param sessionToken session token that needs to be used in liveness test.
     */
    fun onSuccess(sessionToken: String)

    /**
     * Called when FaceTec SDK initialization failed for some reason.
     *
     * @param reason reason why FaceTec SDK initialization failed.
     */
    fun onFailure(reason: InitializationFailureReason)
}
