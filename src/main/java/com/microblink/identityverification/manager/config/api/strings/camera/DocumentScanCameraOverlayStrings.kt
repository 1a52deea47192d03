/*
 * Configures which string resources the document-scanning camera overlay shows for titles, dialog
 * messages, instructions and positioning errors. The values stay as resource IDs and are only
 * turned into text in toReticleOverlayStrings, which resolves each one against the Context it is
 * given and passes the result to ReticleOverlayStrings.Builder. Because of this, the language
 * comes from that Context at conversion time, not from when the object was built. The Builder
 * starts with a library default for every field, each setter overrides one of them, and build
 * copies all fifteen into the immutable class.
 */
package com.microblink.identityverification.manager.config.api.strings.camera

import android.content.Context
import androidx.annotation.StringRes
import com.microblink.blinkid.verify.R
import com.microblink.fragment.overlay.blinkid.reticleui.ReticleOverlayStrings
import com.microblink.identityverification.manager.config.api.strings.resString

/**
 * Class which describes strings used in the user interface text of default implementation of scanning experience
 */
class DocumentScanCameraOverlayStrings private constructor(
    @StringRes val sidesNotMatchingTitle: Int,
    @StringRes val sidesNotMatchingMessage: Int,
    @StringRes val unsupportedDocumentTitle: Int,
    @StringRes val unsupportedDocumentMessage: Int,
    @StringRes val recognitionTimeoutTitle: Int,
    @StringRes val recognitionTimeoutMessage: Int,
    @StringRes val retryButton: Int,
    @StringRes val firstSideInstructions: Int,
    @StringRes val flipInstructions: Int,
    @StringRes val backSideBarcodeInstructions: Int,
    @StringRes val errorMoveCloser: Int,
    @StringRes val errorMoveFarther: Int,
    @StringRes val errorDocumentTooCloseToEdge: Int,
    @StringRes val errorDocumentNotFullyVisible: Int,
    @StringRes val flashlightWarningMessage: Int
) {
    /**
     * Class used to build instance of {@link DocumentScanCameraOverlayStrings}.
     */
    class Builder {

        /**
         * Every field starts with a resource bundled with the library, so calling build() with no
         * setters still gives a complete set and never passes null to the overlay.
         */
        private var sidesNotMatchingTitle = R.string.mb_verify_document_scan_data_not_match_title
        private var sidesNotMatchingMessage = R.string.mb_verify_document_scan_data_not_match_msg
        private var unsupportedDocumentTitle = R.string.mb_verify_document_scan_unsupported_document_title
        private var unsupportedDocumentMessage = R.string.mb_verify_document_scan_unsupported_document_message
        private var recognitionTimeoutTitle = R.string.mb_verify_document_scan_recognition_timeout_dialog_title
        private var recognitionTimeoutMessage = R.string.mb_verify_document_scan_recognition_timeout_dialog_message
        /**
         * This field is set through retryButtonText, not through a setter named retryButton.
         */
        private var retryButton = R.string.mb_verify_document_scan_data_not_match_retry_button
        /**
         * This field is set through firstSideInstructionsText; the setter name and the field name
         * differ.
         */
        private var firstSideInstructions = R.string.mb_verify_document_scan_front_instructions
        private var flipInstructions = R.string.mb_verify_document_scan_camera_flip_document
        private var backSideBarcodeInstructions = R.string.mb_verify_document_scan_back_instructions_barcode
        private var errorMoveCloser = R.string.mb_verify_document_scan_camera_high
        private var errorMoveFarther = R.string.mb_verify_document_scan_camera_near
        private var errorDocumentTooCloseToEdge = R.string.mb_verify_document_scan_document_too_close_to_edge
        private var errorDocumentNotFullyVisible = R.string.mb_verify_document_scan_document_not_fully_visible
        private var flashlightWarningMessage = R.string.mb_verify_document_scan_flashlight_warning_message

        /**
         * Each setter replaces one ID and returns this Builder through apply, so calls can be
         * chained. Calling the same setter again keeps only the last value. IDs are not checked
         * here, so an invalid ID shows up only when toReticleOverlayStrings resolves it and
         * Context.getString throws Resources.NotFoundException.
         */
        fun sidesNotMatchingTitle(@StringRes titleResId: Int) = apply {
            this.sidesNotMatchingTitle = titleResId
        }

        fun sidesNotMatchingMessage(@StringRes messageResId: Int) = apply {
            this.sidesNotMatchingMessage = messageResId
        }

        fun retryButtonText(@StringRes buttonTextResId: Int) = apply {
            this.retryButton = buttonTextResId
        }

        fun firstSideInstructionsText(@StringRes textResId: Int) = apply {
            this.firstSideInstructions = textResId
        }

        fun flipInstructions(@StringRes textResId: Int) = apply {
            this.flipInstructions = textResId
        }

        fun backSideBarcodeInstructions(@StringRes textResId: Int) = apply {
            this.backSideBarcodeInstructions = textResId
        }

        fun errorMoveCloser(@StringRes textResId: Int) = apply {
            this.errorMoveCloser = textResId
        }

        fun errorMoveFarther(@StringRes textResId: Int) = apply {
            this.errorMoveFarther = textResId
        }

        fun errorDocumentTooCloseToEdge(@StringRes textResId: Int) = apply {
            this.errorDocumentTooCloseToEdge = textResId
        }

        /**
         * The unsupported-document and recognition-timeout setters come after the error setters in
         * this class. Their fields still sit in constructor positions three to six, so their order
         * here has no effect.
         */
        fun unsupportedDocumentTitle(@StringRes textResId: Int) = apply {
            this.unsupportedDocumentTitle = textResId
        }

        fun unsupportedDocumentMessage(@StringRes textResId: Int) = apply {
            this.unsupportedDocumentMessage = textResId
        }

        fun recognitionTimeoutTitle(@StringRes textResId: Int) = apply {
            this.recognitionTimeoutTitle = textResId
        }

        fun recognitionTimeoutMessage(@StringRes textResId: Int) = apply {
            this.recognitionTimeoutMessage = textResId
        }

        fun errorDocumentNotFullyVisible(@StringRes textResId: Int) = apply {
            this.errorDocumentNotFullyVisible = textResId
        }

        fun flashlightWarningMessage(@StringRes textResId: Int) = apply {
            this.flashlightWarningMessage = textResId
        }

        /**
         * Arguments are passed by position, and all of them are Int. The order must match the
         * constructor exactly, because swapping two of them would still compile and the overlay
         * would show the wrong text. The Builder can be reused after build, and later setter calls
         * leave already built instances unchanged, since the Int values are copied.
         */
        fun build() =
            DocumentScanCameraOverlayStrings(
                sidesNotMatchingTitle,
                sidesNotMatchingMessage,
                unsupportedDocumentTitle,
                unsupportedDocumentMessage,
                recognitionTimeoutTitle,
                recognitionTimeoutMessage,
                retryButton,
                firstSideInstructions,
                flipInstructions,
                backSideBarcodeInstructions,
                errorMoveCloser,
                errorMoveFarther,
                errorDocumentTooCloseToEdge,
                errorDocumentNotFullyVisible,
                flashlightWarningMessage
            )
    }

    /**
     * Creates object of {@link ReticleOverlayStrings} in order to proceed with user interface creation.
     */
    internal fun toReticleOverlayStrings(context: Context): ReticleOverlayStrings = ReticleOverlayStrings.Builder(context)
        .setSidesNotMatchingTitle(resString(context, sidesNotMatchingTitle))
        .setSidesNotMatchingMessage(resString(context, sidesNotMatchingMessage))
        .setUnsupportedDocumentTitle(resString(context, unsupportedDocumentTitle))
        .setUnsupportedDocumentMessage(resString(context, unsupportedDocumentMessage))
        .setRecognitionTimeoutTitle(resString(context, recognitionTimeoutTitle))
        .setRecognitionTimeoutMessage(resString(context, recognitionTimeoutMessage))
        .setRetryButtonText(resString(context, retryButton))
        .setFirstSideInstructionsText(resString(context, firstSideInstructions))
        .setFlipInstructions(resString(context, flipInstructions))
        .setBackSideBarcodeInstructions(resString(context, backSideBarcodeInstructions))
        .setErrorMoveCloser(resString(context, errorMoveCloser))
        .setErrorMoveFarther(resString(context, errorMoveFarther))
        .setErrorDocumentTooCloseToEdge(resString(context, errorDocumentTooCloseToEdge))
        .setErrorDocumentNotFullyVisible(resString(context, errorDocumentNotFullyVisible))
        .setFlashlightWarningMessage(resString(context, flashlightWarningMessage))
        .build()
}
