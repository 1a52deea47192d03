package com.microblink.identityverification.visage.manager.config.verifyelements

import android.app.Activity
import android.content.Intent
import androidx.annotation.StyleRes
import com.microblink.identityverification.IdentityVerificationSDK
import com.microblink.identityverification.manager.VerificationContext
import com.microblink.identityverification.manager.config.verifyelements.VerificationElement
import com.microblink.identityverification.visage.manager.config.api.LivenessResultListener
import com.microblink.identityverification.visage.manager.config.api.strings.steps.StringsLivenessCheckStep
import com.microblink.identityverification.visage.manager.storage.LivenessLimitManager
import com.microblink.identityverification.visage.result.api.LivenessResult
import com.microblink.liveness.entities.recognizers.liveness.LivenessRecognizer
import com.microblink.liveness.entities.recognizers.liveness.LivenessRecognizerTransferable
import com.microblink.liveness.uisettings.ActivityRunner
import com.microblink.liveness.uisettings.LivenessUISettings
import org.json.JSONObject

/**
 * A verification element which uses a [LivenessRecognizer] for capturing the user's face.
 *
 * @property livenessResultListener listener which receives callbacks about the flow of the verification. Optional.
 * @property stringsLivenessCheckStep  strings which should be displayed to the user during verification step.
 * @property livenessLimitManager LivenessLimitManager for storing liveness check entries
 * @property livenessDetectionCameraScreenTheme id of the theme to be used for LivenessDetectionCameraScreen.
 */
class LivenessCheckElement internal constructor(
    id: Int,
    val livenessRecognizer: LivenessRecognizer,
    private val livenessResultListener: LivenessResultListener?,
    private val stringsLivenessCheckStep: StringsLivenessCheckStep,
    private val livenessLimitManager: LivenessLimitManager,
    @StyleRes val livenessDetectionCameraScreenTheme: Int
) : VerificationElement(id, stringsLivenessCheckStep.stepViewStrings) {

    /**
     * Read from the limit manager on every access, so it reflects the current lock state.
     */
    override val verificationLockedRemainingSeconds
        get() = livenessLimitManager.getVerificationLockedRemainingSeconds()

    /**
     * Created once, so the transferable passed to the camera activity is the same one reloaded
     * from the result Intent.
     */
    private val livenessRecognizerTransferable = LivenessRecognizerTransferable(livenessRecognizer)
    /**
     * initElement must run before launchElementAction or handleActivityResult. Otherwise reading
     * this throws UninitializedPropertyAccessException.
     */
    private lateinit var verificationContext: VerificationContext

    override fun initElement(verificationContext: VerificationContext) {
        this.verificationContext = verificationContext
    }

    override fun launchElementAction(hostActivity: Activity) {
        val livenessUISettings = LivenessUISettings(livenessRecognizerTransferable)
        livenessUISettings.setUsingFlagSecure(verificationContext.areScreenshotsDisabled)
        livenessUISettings.setStrings(stringsLivenessCheckStep.stringsCameraOverlay.toLivenessOverlayStrings(hostActivity))
        livenessUISettings.setOverlayViewStyle(livenessDetectionCameraScreenTheme)

        // The element id doubles as the request code that handleActivityResult matches, so ids
        // must differ among elements sharing a host activity.
        ActivityRunner.startActivityForResult(hostActivity, id, livenessUISettings)
    }

    override fun handleActivityResult(hostActivity: Activity, requestCode: Int, data: Intent) : Boolean {
        // Other request codes return false so a different handler can claim them.
        if (requestCode == id) {
            livenessRecognizerTransferable.loadFromIntent(data)
            handleLivenessCheckResult()
            return true
        }
        return false
    }

    /**
     * Handles [LivenessRecognizer.Result] and notifies verification about state of [LivenessCheckElement] based on
     * if the result is live or not.
     */
    private fun handleLivenessCheckResult() {
        // When verification is not active, the result is dropped: no listener call, no limit
        // update, and isCompleted stays unchanged.
        if (!IdentityVerificationSDK.isVerificationActive()) return

        val recognizerResult = livenessRecognizer.result
        val faceImage = recognizerResult.faceImage?.convertToBitmap()

        // Success needs both a live result and a face image. A live result without an image takes
        // the failure path and counts toward the limit.
        if (faceImage != null && recognizerResult.isAlive) {
            livenessLimitManager.onLivenessCheckSuccess()
            livenessResultListener?.onLivenessCheckSuccess(
                LivenessResult(faceImage),
                verificationContext.verificationFlowHandler
            )
            isCompleted = true
        } else {
            livenessResultListener?.onLivenessCheckFailed()

            // lock the flow when the limit manager reports that the attempt limit is reached
            if (livenessLimitManager.onLivenessTimeout()) {
                IdentityVerificationSDK.flowOptions.lockVerification(livenessLimitManager.getVerificationLockedRemainingSeconds())
            }
        }
    }

    override fun toVerificationJson(): JSONObject {
        return JSONObject().apply {
            // Payload and signature come from a single toSignedJson call so they belong together.
            // The output shape is {"livenessData": payload, "livenessDataSignature": {"value":
            // ..., "version": ...}}.
            val signedPayload = livenessRecognizer.toSignedJson()
            put(JSON_KEY_LIVENESS_DATA, signedPayload.payload)
            JSONObject().apply {
                put(JSON_KEY_SIGNATURE_VALUE, signedPayload.signature)
                put(JSON_KEY_SIGNATURE_VERSION, signedPayload.signatureVersion)
            }.let { put(JSON_KEY_LIVENESS_DATA_SIGNATURE, it) }
        }
    }

    override val isLegacyElement = true

    /**
     * These keys define the verification JSON format; renaming one changes the output.
     */
    companion object {
        const val JSON_KEY_LIVENESS_DATA = "livenessData"
        const val JSON_KEY_LIVENESS_DATA_SIGNATURE = "livenessDataSignature"
        const val JSON_KEY_SIGNATURE_VALUE = "value"
        const val JSON_KEY_SIGNATURE_VERSION = "version"
    }
}
