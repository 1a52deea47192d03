/*
 * Receives liveness callbacks from the connector and turns the final result into state changes on
 * the owning element, an optional success report and a dialog for the user. The user image arrives
 * through onUserImage and is held in lastUserImage until onLivenessResult reads it.
 * onInitializationDone clears it so that an image from an earlier run is not reused. All result
 * handling is posted to the main dispatcher, where the element's listener and dialogs are used.
 */
package com.microblink.identityverification.manager.config.verifyelements

import com.microblink.blinkid.verify.facetec.R
import com.microblink.identityverification.faceteconnector.FaceTecConnector
import com.microblink.identityverification.faceteconnector.LivenessResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FaceTecEnrollCallbacks(private val element: FaceTecLivenessCheckElement) :
    FaceTecConnector.LivenessCallbacks {

    /**
     * Written by onUserImage, cleared at initialization and read when the result arrives; it stays
     * null if no image was delivered.
     */
    var lastUserImage: String? = null

    override fun onInitializationDone(status: Boolean) {
        lastUserImage = null
    }

    override fun onUserImage(userImageBase64: String) {
        lastUserImage = userImageBase64
    }

    override fun onLivenessResult(result: LivenessResult) {
        CoroutineScope(Dispatchers.Main).launch {
            element.statusUpdateListener?.onElementLoadingStatusChanged(false)
            // Cleared before any dialog is shown, because the try-again button calls
            // launchElementAction, which returns early while this flag is true.
            element.isFaceTecInProgress = false

            val isSuccess = result == LivenessResult.VERIFIED
            element.isCompleted = isSuccess

            // Try to handle a successful liveness result
            val userImage = lastUserImage
            val listener = element.livenessResultListener
            // All three conditions must hold; for example, a VERIFIED result that arrives with no
            // image sets isCompleted true but calls no listener.
            if (isSuccess && listener != null && userImage != null) {
                element.reportLivenessResult(listener, userImage)
            }

            // Show a dialog for every result other than success and the user's own cancel or
            // context switch.
            val dialog = when (result) {
                // Used as an expression, this when must cover every LivenessResult value, so a new
                // value needs a branch here.
                LivenessResult.VERIFIED,
                LivenessResult.CANCELED_BY_USER,
                LivenessResult.CONTEXT_SWITCH -> null
                LivenessResult.NOT_VERIFIED -> element
                    .createTryAgainDialog().setMessage(R.string.mb_verify_facetec_dialog_not_verified_message)
                LivenessResult.NETWORK_ERROR -> element
                    .createTryAgainDialog().setMessage(R.string.mb_verify_dialog_network_error_message)
                LivenessResult.CONFIG_KEYS_ERROR -> element
                    .createInfoDialog().setMessage(R.string.mb_verify_facetec_dialog_unavailable_verification_message)
                LivenessResult.GRACE_PERIOD_EXCEEDED -> element
                    .createInfoDialog().setMessage(R.string.mb_verify_facetec_dialog_unavailable_verification_message)
                LivenessResult.LOCKED_OUT -> element
                    .createInfoDialog().setMessage(R.string.mb_verify_facetec_dialog_locked_out_message)
                LivenessResult.SESSION_TIMEOUT -> element
                    .createTryAgainDialog().setMessage(R.string.mb_verify_facetec_dialog_session_timeout_message)
                LivenessResult.CAMERA_ERROR,
                LivenessResult.ONLY_PORTRAIT_MODE_ALLOWED,
                LivenessResult.UNKNOWN_ERROR -> element
                    .createTryAgainDialog().setMessage(R.string.mb_verify_facetec_dialog_unknown_error)
            }
            dialog?.show()
        }
    }
}
