/*
 * Holds the string resources for a document scan step: the camera overlay strings and the step
 * view's title, message and label resources. Values are set through the Builder, and build() fills
 * any left unset with defaults, so both properties of the built object are always non-null.
 */
package com.microblink.identityverification.manager.config.api.strings.steps

import com.microblink.blinkid.verify.R
import com.microblink.identityverification.manager.config.api.strings.camera.DocumentScanCameraOverlayStrings

class StringsDocumentScanStep private constructor(
    val stringsCameraOverlay: DocumentScanCameraOverlayStrings,
    val stringsVerificationStepView: StringsVerificationStepView
) {

    class Builder() {

        private var stringsCameraOverlay: DocumentScanCameraOverlayStrings? = null
        private var stringsVerificationStepView: StringsVerificationStepView? = null

        /**
         * Despite its name, this setter writes the verification step view strings.
         */
        fun stringsDocumentScanStepView(stringsDocumentScanStepView: StringsVerificationStepView): Builder {
            stringsVerificationStepView = stringsDocumentScanStepView
            return this
        }

        fun stringsCameraOverlay(stringsCameraOverlay: DocumentScanCameraOverlayStrings): Builder {
            this.stringsCameraOverlay = stringsCameraOverlay
            return this
        }

        /**
         * An unset overlay falls back to a default-built overlay; an unset step view uses the ID
         * document title and message resources, with launchLabel left at its constructor default.
         */
        fun build(): StringsDocumentScanStep = StringsDocumentScanStep(
            stringsCameraOverlay = stringsCameraOverlay ?: DocumentScanCameraOverlayStrings.Builder().build(),
            stringsVerificationStepView = stringsVerificationStepView ?: StringsVerificationStepView(
                R.string.mb_verify_step_title_id,
                R.string.mb_verify_step_title_id_scanned,
                R.string.mb_verify_step_message_id,
                R.string.mb_verify_step_message_id_scanned
            )
        )
    }
}
