/*
 * Runs FaceTec face-scan sessions and reports their outcome through LivenessCallbacks. Each start
 * call fetches initialization parameters through FaceTecAPIClient on an IO coroutine, initializes
 * FaceTecSDK in production or development mode, and launches a session with a scan processor. The
 * processor maps the session status to a LivenessResult. A completed scan is sent to the server,
 * for enrollment or for a liveness check, and the reply decides whether the SDK callback proceeds
 * or cancels. The mutable state is remainingVerificationAttempts, shared across sessions unless
 * reset, and isCanceled, which tryCancel sets and each start clears.
 */
package com.microblink.identityverification.faceteconnector

import android.content.Context

import com.facetec.sdk.FaceTecCustomization
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances come only from Builder.build. build always passes a
 * customization, so the default value here never takes effect.
 */
class FaceTecConnector private constructor(
    private val config: FaceTecConfig,
    private val callbacks: LivenessCallbacks,
    faceTecCustomization: FaceTecCustomization = FaceTecCustomization(),
    private val maxVerificationAttempts: Int,
    additionalHeaders: Map<String, String>,
    publicKeyPins: Array<String>,
    requestTimeout: FaceTecRequestTimeout
) {

    /**
     * Every option has a default, so build() works after only the config is given: no-op
     * callbacks, a fresh FaceTecCustomization, unlimited attempts, no extra headers or pins, and
     * FaceTecRequestTimeout.DEFAULT.
     */
    class Builder(private val config: FaceTecConfig) {
        private var callbacks: LivenessCallbacks? = null
        private var faceTecCustomization: FaceTecCustomization? = null
        /**
         * Attempts are counted down by one per failed verification. Int.MAX_VALUE means no
         * practical limit. A value of zero or less makes the first failure final, because the
         * check is remaining <= 0.
         */
        private var maxVerificationAttempts: Int = Int.MAX_VALUE
        private var additionalHeaders: Map<String, String> = emptyMap()
        private var publicKeyPins: Array<String> = emptyArray()
        private var requestTimeout: FaceTecRequestTimeout = FaceTecRequestTimeout.DEFAULT

        fun callbacks(callbacks: LivenessCallbacks) = apply { this.callbacks = callbacks }
        fun faceTecCustomization(faceTecCustomization: FaceTecCustomization) = apply {
            this.faceTecCustomization = faceTecCustomization
        }

        fun maxVerificationAttempts(attempts: Int) = apply {
            this.maxVerificationAttempts = attempts
        }

        fun additionalHeaders(headers: Map<String, String>) = apply {
            this.additionalHeaders = headers
        }

        fun publicKeyPins(publicKeyPins: Array<String>) = apply {
            this.publicKeyPins = publicKeyPins
        }

        fun requestTimeout(faceTecRequestTimeout: FaceTecRequestTimeout) = apply {
            this.requestTimeout = faceTecRequestTimeout
        }

        /**
         * Each build creates a new connector, and its init replaces the SDK's global
         * customization.
         */
        fun build() = FaceTecConnector(
            config,
            callbacks ?: emptyCallbacks,
            faceTecCustomization = faceTecCustomization ?: FaceTecCustomization(),
            maxVerificationAttempts = maxVerificationAttempts,
            additionalHeaders = additionalHeaders,
            publicKeyPins = publicKeyPins,
            requestTimeout = requestTimeout
        )

        companion object {
            // A do-nothing listener lets the connector call callbacks without null checks when
            // none was supplied.
            private val emptyCallbacks = object : LivenessCallbacks {
                override fun onUserImage(userImageBase64: String) {}
                override fun onLivenessResult(result: LivenessResult) {}
                override fun onInitializationDone(status: Boolean) {}
            }
        }
    }

    /**
     * Results from session and verification handling arrive on the Main dispatcher. Initialization
     * outcomes come from the IO coroutine or from FaceTecSDK's completion callback. onUserImage
     * runs on whatever thread the SDK calls the processor from.
     */
    interface LivenessCallbacks {
        fun onUserImage(userImageBase64: String)
        fun onLivenessResult(result: LivenessResult)
        fun onInitializationDone(status: Boolean)
    }

    /**
     * Only the initialization coroutine is a child of this job. The scan-processing coroutines use
     * their own scopes, so tryCancel does not stop them.
     */
    private val supervisorJob = SupervisorJob()
    private val faceTecClient: FaceTecAPIClient

    /**
     * Read only inside FaceTecSDK's completion callback, so cancelling affects initialization, not
     * a running scan.
     */
    private var isCanceled: Boolean = false

    private var remainingVerificationAttempts: Int

    /**
     * The SDK customization is global, so it is set once, when the connector is built, not per
     * session.
     */
    init {
        FaceTecSDK.setCustomization(faceTecCustomization)
        remainingVerificationAttempts = maxVerificationAttempts
        faceTecClient =
            FaceTecAPIClient(config, additionalHeaders, publicKeyPins, requestTimeout)
    }

    /**
     * Both public start methods share this processor. Only the success handler passed in differs
     * between liveness-only and enrollment runs.
     */
    private fun createLivenessProcessor(onSuccessCallback: (FaceTecSessionResult, FaceTecFaceScanResultCallback) -> Unit): FaceTecFaceScanProcessor {
        return FaceTecFaceScanProcessor { sessionResult, faceTecFaceScanResultCallback ->
            handleSessionResult(
                sessionResult,
                faceTecFaceScanResultCallback,
                onSuccessCallback
            )
        }
    }

    private fun handleSessionResult(
        sessionResult: FaceTecSessionResult,
        faceTecFaceScanResultCallback: FaceTecFaceScanResultCallback,
        onSuccessCallback: (FaceTecSessionResult, FaceTecFaceScanResultCallback) -> Unit
    ) {

        // Update UI on the Main thread
        CoroutineScope(Dispatchers.Main).launch {

            // A null status is grouped with the SDK's internal failures and reported as
            // UNKNOWN_ERROR.
            when (sessionResult.status) {
                // The success handler takes over the SDK callback and must end it later with
                // proceedToNextStep or cancel.
                FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY -> {
                    onSuccessCallback(sessionResult, faceTecFaceScanResultCallback)
                }
                FaceTecSessionStatus.TIMEOUT -> {
                    callbacks.onLivenessResult(LivenessResult.SESSION_TIMEOUT)
                }
                FaceTecSessionStatus.USER_CANCELLED,
                FaceTecSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON,
                FaceTecSessionStatus.USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT -> {
                    callbacks.onLivenessResult(LivenessResult.CANCELED_BY_USER)
                }

                FaceTecSessionStatus.CAMERA_PERMISSION_DENIED,
                FaceTecSessionStatus.CAMERA_INITIALIZATION_ISSUE -> {
                    callbacks.onLivenessResult(LivenessResult.CAMERA_ERROR)
                }

                FaceTecSessionStatus.CONTEXT_SWITCH -> {
                    callbacks.onLivenessResult(LivenessResult.CONTEXT_SWITCH)
                }

                FaceTecSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED -> {
                    callbacks.onLivenessResult(LivenessResult.NETWORK_ERROR)
                }

                FaceTecSessionStatus.NON_PRODUCTION_MODE_KEY_INVALID,
                    FaceTecSessionStatus.ENCRYPTION_KEY_INVALID -> {
                    callbacks.onLivenessResult(LivenessResult.CONFIG_KEYS_ERROR)
                }

                FaceTecSessionStatus.MISSING_GUIDANCE_IMAGES,
                FaceTecSessionStatus.UNKNOWN_INTERNAL_ERROR,
                FaceTecSessionStatus.SESSION_UNSUCCESSFUL,
                null -> {
                    callbacks.onLivenessResult(LivenessResult.UNKNOWN_ERROR)
                }

                FaceTecSessionStatus.GRACE_PERIOD_EXCEEDED ->
                    callbacks.onLivenessResult(LivenessResult.GRACE_PERIOD_EXCEEDED)
                FaceTecSessionStatus.LOCKED_OUT -> callbacks.onLivenessResult(LivenessResult.LOCKED_OUT)

                FaceTecSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED,
                FaceTecSessionStatus.REVERSE_PORTRAIT_NOT_ALLOWED -> {
                    callbacks.onLivenessResult(LivenessResult.ONLY_PORTRAIT_MODE_ALLOWED)
                }
            }
        }

        // This runs right after launch, without waiting for the Main coroutine. The SDK callback
        // may therefore be cancelled before the listener has received the mapped result.
        if (sessionResult.status != FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
            faceTecFaceScanResultCallback.cancel()
        }
    }

    /**
     * Sends the first compressed audit-trail image to onUserImage, then enrolls the scan on IO.
     * The server reply is handled by the same handleVerificationResult used for liveness.
     */
    private fun onSuccessfulEnrollSession(
        sessionResult: FaceTecSessionResult,
        faceTecFaceScanResultCallback: FaceTecFaceScanResultCallback
    ) {

        // User image

        val userImage = sessionResult.auditTrailCompressedBase64.firstOrNull()
        // An empty audit trail skips onUserImage, and the server call still happens.
        if (userImage != null) {
            callbacks.onUserImage(userImage)
        }

        // Liveness session

        CoroutineScope(Dispatchers.IO).launch {
            val result = faceTecClient.enroll3DScan(sessionResult)
            handleVerificationResult(faceTecFaceScanResultCallback, result)
        }
    }

    private fun handleVerificationResult(
        faceTecFaceScanResultCallback: FaceTecFaceScanResultCallback,
        result: VerificationResult
    ) {

        // Update UI on the Main thread
        CoroutineScope(Dispatchers.Main).launch {

            // Outcomes by state: success proceeds with the server's blob; a processed failure or
            // NOT_PROCESSED consumes an attempt; NETWORK_ERROR cancels without touching the
            // attempt count.
            when (result.state) {
                VerificationResultState.PROCESSED -> {
                    if (result.verificationSuccessful) {
                        callbacks.onLivenessResult(LivenessResult.VERIFIED)
                        // The listener hears VERIFIED before the SDK is handed the scan result
                        // blob.
                        faceTecFaceScanResultCallback.proceedToNextStep(result.scanResultBlob)
                    } else {
                        // onVerificationFailed ends the session itself.
                        onVerificationFailed(
                            faceTecFaceScanResultCallback,
                            result
                        )
                    }
                }
                VerificationResultState.NETWORK_ERROR -> {
                    callbacks.onLivenessResult(LivenessResult.NETWORK_ERROR)
                    faceTecFaceScanResultCallback.cancel()
                }
                // Treated as a failed attempt. With attempts remaining it still ends the session,
                // with UNKNOWN_ERROR (see onVerificationFailed).
                VerificationResultState.NOT_PROCESSED -> {
                    onVerificationFailed(
                        faceTecFaceScanResultCallback,
                        result
                    )
                }
            }
        }
    }

    /**
     * Called on the Main dispatcher, so the counter is only changed from that thread.
     */
    private fun onVerificationFailed(
        faceTecFaceScanResultCallback: FaceTecFaceScanResultCallback,
        result: VerificationResult
    ) {
        // Example: with max 3, the first two processed failures proceed with the server blob,
        // leaving 2 and then 1. The third failure leaves 0 and ends with NOT_VERIFIED.
        remainingVerificationAttempts -= 1

        if (remainingVerificationAttempts <= 0) {
            callbacks.onLivenessResult(LivenessResult.NOT_VERIFIED)
            faceTecFaceScanResultCallback.cancel()
        } else {
            // Only a processed failure keeps the session open. The server's scanResultBlob goes
            // back to the SDK instead of cancelling.
            if (result.state == VerificationResultState.PROCESSED) {
                faceTecFaceScanResultCallback.proceedToNextStep(result.scanResultBlob)
            } else {
                callbacks.onLivenessResult(LivenessResult.UNKNOWN_ERROR)
                faceTecFaceScanResultCallback.cancel()
            }
        }
    }

    /**
     * Same flow as enrollment except the server call is verifyLivenessResult, and it is likewise
     * outside supervisorJob.
     */
    private fun onSuccessfulLivenessSession(
        sessionResult: FaceTecSessionResult,
        faceTecFaceScanResultCallback: FaceTecFaceScanResultCallback
    ) {

        // User image
        val userImage = sessionResult.auditTrailCompressedBase64.firstOrNull()
        if (userImage != null) {
            callbacks.onUserImage(userImage)
        }

        // Liveness session
        CoroutineScope(Dispatchers.IO).launch {
            val result = faceTecClient.verifyLivenessResult(sessionResult)
            handleVerificationResult(faceTecFaceScanResultCallback, result)
        }
    }

    /**
     * Shared by both public start methods. It resets state, then hands off to asynchronous
     * initialization, so it returns before any callback fires.
     */
    private fun startVerification(
        context: Context,
        processor: FaceTecFaceScanProcessor,
        resetRemainingAttempts: Boolean
    ) {

        if (resetRemainingAttempts)
            remainingVerificationAttempts = maxVerificationAttempts

        // Cleared on every start, so a tryCancel from an earlier run does not cancel this one.
        isCanceled = false

        initializeFaceTecSDK(context, config, object : InitializationCallback {
            override fun onSuccess(sessionToken: String) {
                callbacks.onInitializationDone(true)
                // The session is launched with the Context passed to start, so that Context must
                // be able to start an activity.
                FaceTecSessionActivity.createAndLaunchSession(context, processor, sessionToken)
            }

            override fun onFailure(reason: InitializationFailureReason) {
                callbacks.onInitializationDone(false)
                // A server-side error flag and a rejected SDK initialization both surface as
                // CONFIG_KEYS_ERROR. Missing parameters surface as NETWORK_ERROR.
                val failureResult = when (reason) {
                    InitializationFailureReason.REQUEST_ERROR -> LivenessResult.CONFIG_KEYS_ERROR
                    InitializationFailureReason.CONFIG_KEYS_ERROR -> LivenessResult.CONFIG_KEYS_ERROR
                    InitializationFailureReason.CONFIG_KEYS_NETWORK_FETCH_ERROR -> LivenessResult.NETWORK_ERROR
                    InitializationFailureReason.CANCELED -> LivenessResult.CANCELED_BY_USER
                }
                callbacks.onLivenessResult(failureResult)
            }
        })
    }

    // Use this to perform liveness verification
    // Unless "resetRemainingAttempts" is set to false liveness verification will reset the number of max attempts set
    // When resetRemainingAttempts is not set to false, any calling to this function will reset the number of attempts
    fun startLivenessVerification(context: Context, resetRemainingAttempts: Boolean) {
        startVerification(
            context, createLivenessProcessor(::onSuccessfulLivenessSession),
            resetRemainingAttempts
        )
    }

    // Use this to perform liveness verification and user enrollment
    // Unless "resetRemainingAttempts" is set to false liveness verification will reset the number of max attempts set
    // When resetRemainingAttempts is not set to false, any calling to this function will reset the number of attempts
    fun startLivenessAndEnrollUser(context: Context, resetRemainingAttempts: Boolean) {
        startVerification(
            context, createLivenessProcessor(::onSuccessfulEnrollSession),
            resetRemainingAttempts
        )
    }

    /**
     * Fetches the session token and keys on IO, validates them, then starts FaceTecSDK
     * initialization. The result reaches onInitializeCallback either directly or through
     * FaceTecSDK's completion callback.
     */
    private fun initializeFaceTecSDK(
        context: Context,
        config: FaceTecConfig,
        onInitializeCallback: InitializationCallback
    ) {

        CoroutineScope(Dispatchers.IO + supervisorJob).launch {
            val initializationParameters = faceTecClient.getInitializationParameters()

            // Only an explicit error flag gives REQUEST_ERROR. A null response passes this check
            // and fails the completeness check below instead.
            if (initializationParameters?.error == true) {
                onInitializeCallback.onFailure(InitializationFailureReason.REQUEST_ERROR)
                return@launch
            }

            // Check if the required initialization parameters are not null
            val fetchSuccessful = initializationParameters?.sessionToken != null &&
                    initializationParameters.deviceKeyIdentifier != null &&
                    initializationParameters.faceScanEncryptionKey != null &&
                    (!config.initializeInProduction || initializationParameters.productionKeyText != null)

            // The production key text is required only when initializeInProduction is set. For
            // example, a development config with a null productionKeyText still passes.
            if (!fetchSuccessful) {
                onInitializeCallback.onFailure(InitializationFailureReason.CONFIG_KEYS_NETWORK_FETCH_ERROR)
                return@launch
            }

            val initializeCallback =
                object : FaceTecSDK.InitializeCallback() {
                    override fun onCompletion(successful: Boolean) {
                        // Cancellation wins over the SDK's outcome. A tryCancel during
                        // initialization reports CANCELED even if initialization succeeded.
                        if (isCanceled) {
                            onInitializeCallback.onFailure(InitializationFailureReason.CANCELED)
                        } else if (successful) {
                            // The token was checked for null above, which is what the !! operators
                            // rely on here.
                            onInitializeCallback.onSuccess(initializationParameters!!.sessionToken!!)
                        } else {
                            onInitializeCallback.onFailure(InitializationFailureReason.CONFIG_KEYS_ERROR)
                        }
                    }
                }

            // Production mode needs the extra key text; development mode uses only the device key
            // identifier and the encryption key.
            if (config.initializeInProduction) {
                FaceTecSDK.initializeInProductionMode(
                    context, initializationParameters!!.productionKeyText,
                    initializationParameters.deviceKeyIdentifier,
                    initializationParameters.faceScanEncryptionKey,
                    initializeCallback
                )
            } else {
                FaceTecSDK.initializeInDevelopmentMode(
                    context,
                    initializationParameters!!.deviceKeyIdentifier,
                    initializationParameters.faceScanEncryptionKey,
                    initializeCallback
                )
            }
        }
    }

    /**
     * Cancels the pending initialization coroutine and marks the run canceled for the SDK
     * completion check. An initialization coroutine stopped this way reports nothing, and a
     * session that has already launched or a running server request is not affected.
     */
    fun tryCancel() {
        isCanceled = true
        supervisorJob.cancelChildren()
    }
}
