/*
 * Groups the camera overlay strings with the step view strings used for the liveness check step.
 * The Builder keeps both as nullable, meaning not set, and build fills in defaults for any that
 * were never set, so the built object always holds two non-null values. LivenessCheckElement
 * passes stepViewStrings to its base class and converts stringsCameraOverlay when the camera
 * screen launches.
 */
package com.microblink.identityverification.visage.manager.config.api.strings.steps

import com.microblink.identityverification.manager.config.api.strings.steps.StringsVerificationStepView
import com.microblink.identityverification.visage.manager.config.api.strings.camera.LivenessDetectionCameraOverlayStrings

@Deprecated("")
class StringsLivenessCheckStep private constructor(
    val stringsCameraOverlay: LivenessDetectionCameraOverlayStrings,
    val stepViewStrings: StringsVerificationStepView
) {

    @Deprecated("")
    class Builder {

        /**
         * Null means "not set". The setters take non-null types, so once a value is set it cannot
         * be cleared back to the default.
         */
        private var stringsCameraOverlay: LivenessDetectionCameraOverlayStrings? = null
        private var stringsVerificationStepView: StringsVerificationStepView? = null

        fun stringsCameraOverlay(stringsCameraOverlay: LivenessDetectionCameraOverlayStrings): Builder {
            this.stringsCameraOverlay = stringsCameraOverlay
            return this
        }

        fun stringsLivenessCheckStepView(stringsLivenessCheckStepView: StringsVerificationStepView): Builder {
            this.stringsVerificationStepView = stringsLivenessCheckStepView
            return this
        }

        fun build(): StringsLivenessCheckStep {
            // For example, Builder().stringsCameraOverlay(x).build() keeps x and uses
            // StringsVerificationStepView.LIVENESS_DEFAULT for the step view.
            val finalStringsCameraOverlay = stringsCameraOverlay ?: LivenessDetectionCameraOverlayStrings.Builder().build()
            val finalStringsLivenessCheckStepView = stringsVerificationStepView ?: StringsVerificationStepView.LIVENESS_DEFAULT
            return StringsLivenessCheckStep(finalStringsCameraOverlay, finalStringsLivenessCheckStepView)
        }
    }
}
