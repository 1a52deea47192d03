package com.microblink.identityverification.manager.config.api

import android.content.Context

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdCombinedRecognizer
import com.microblink.entities.recognizers.blinkid.generic.RecognitionModeFilter
import com.microblink.identityverification.manager.config.api.filter.DocumentFilter
import com.microblink.identityverification.manager.config.api.strings.steps.StringsDocumentScanStep
import com.microblink.identityverification.manager.config.documents.BlinkIdScanElement
import com.microblink.identityverification.manager.config.documents.IdentityVerificationClassFilter
import com.microblink.identityverification.manager.config.verifyelements.VerificationElement
import com.microblink.identityverification.result.api.config.fields.DocumentField

/**
 * Class used to configure scanning of any of the documents supported by BlinkID.
 */
class BlinkIdScanStep private constructor(
    resultFields: Array<DocumentField>,
    hiddenResultFields: Array<DocumentField>,
    showDocumentImages: Boolean,
    showResultHeader: Boolean,
    documentResultListener: DocumentResultListener?,
    stringsDocumentScanStep: StringsDocumentScanStep,
    val documentFilter: DocumentFilter?,
    val skipUnsupportedBack: Boolean
) : DocumentScanStep(
    resultFields = resultFields,
    hiddenResultFields = hiddenResultFields,
    showDocumentImages = showDocumentImages,
    showResultHeader = showResultHeader,
    documentResultListener = documentResultListener,
    stringsDocumentScanStep = stringsDocumentScanStep
) {
    /**
     * Converts this step to an element using the provided configuration.
     */
    override fun toElement(context: Context, configuration: IdentityVerificationConfiguration): VerificationElement {
        // indexOf returns the first match, so a step added twice gets the first index for both
        // elements. A step missing from the list gets -1.
        val verificationStepIndex = configuration.verificationSteps.indexOf(this)

        // A new recognizer is built on every call, so elements never share recognizer state.
        val recognizer = BlinkIdCombinedRecognizer().apply {
            // return full document and face images
            returnFullDocumentImage = true
            returnFaceImage = true

            // encode full document and face images
            encodeFullDocumentImage = true
            encodeFaceImage = true

            // skip unsupported back side as configured for this step
            skipUnsupportedBack = this@BlinkIdScanStep.skipUnsupportedBack

            // The six flags are positional and follow the RecognitionModeFilter constructor order.
            // Reordering them changes which single mode is turned off.
            recognitionModeFilter = RecognitionModeFilter(true, true, true, false, true, true)

            // add custom document filter, if any
            documentFilter?.let {
                // Without a document filter, the recognizer's own default class filter stays in
                // effect.
                classFilter = IdentityVerificationClassFilter(it)
            }
        }

        val dateFormat = configuration.dateFormat
        // Only the camera screen part of the global theme reaches this element. Date format and
        // theme are read from the configuration at conversion time, not when the step is built.
        val theme = configuration.theme.documentScanCameraScreenTheme

        return BlinkIdScanElement(
            id = verificationStepIndex,
            blinkIdCombinedRecognizer = recognizer,
            resultFields = resultFields,
            hiddenResultFields = hiddenResultFields,
            showResultHeader = showResultHeader,
            showDocumentImages = showDocumentImages,
            documentResultListener = documentResultListener,
            stringsDocumentScanStep = stringsDocumentScanStep,
            dateFormat = dateFormat,
            documentScanCameraScreenTheme = theme
        )
    }

    /**
     * Builder class for [BlinkIdScanStep].
     */
    class Builder {
        /**
         * With no filter set, no class filter is installed. Back sides are still required unless
         * skipUnsupportedBack is turned on.
         */
        private var documentFilter: DocumentFilter? = null
        private var skipUnsupportedBack: Boolean = false

        private var documentResultListener: DocumentResultListener? = null
        /**
         * If this is left null, build() substitutes the default StringsDocumentScanStep, so a
         * built step always has strings.
         */
        private var stringsDocumentScanStep: StringsDocumentScanStep? = null
        /**
         * Shown fields default to DEFAULT_DOCUMENT_FIELDS. Hidden fields default to empty, so
         * nothing is hidden unless asked.
         */
        private var resultFields: Array<DocumentField> = DEFAULT_DOCUMENT_FIELDS
        private var hiddenResultFields: Array<DocumentField> = emptyArray()
        private var showDocumentImages: Boolean = true
        private var showResultHeader: Boolean = true

        /**
         * Sets document fields shown in the result screen.
         */
        fun documentFields(documentFields: Array<DocumentField>): Builder = apply {
            // The array is stored by reference, not copied. Changing the caller's array after
            // build() also changes the step's fields.
            this.resultFields = documentFields
        }

        /**
         * Sets document fields hidden in the result screen.
         */
        fun hiddenDocumentFields(hiddenDocumentFields: Array<DocumentField>): Builder = apply {
            this.hiddenResultFields = hiddenDocumentFields
        }

        /**
         * Sets whether document images are shown in the result screen.
         */
        fun showDocumentImages(showDocumentImages: Boolean): Builder = apply {
            this.showDocumentImages = showDocumentImages
        }

        /**
         * Sets whether result header is shown in the result screen.
         */
        fun showResultHeader(showResultHeader: Boolean): Builder = apply {
            this.showResultHeader = showResultHeader
        }

        /**
         * Sets document result listener.
         */
        fun documentResultListener(documentResultListener: DocumentResultListener?): Builder = apply {
            this.documentResultListener = documentResultListener
        }

        /**
         * Sets strings of the document scan step.
         */
        fun stringsDocumentScanStep(stringsDocumentScanStep: StringsDocumentScanStep?): Builder = apply {
            this.stringsDocumentScanStep = stringsDocumentScanStep
        }

        /**
         * Sets document filter for the scan.
         */
        fun documentFilter(documentFilter: DocumentFilter?): Builder = apply {
            this.documentFilter = documentFilter
        }

        /**
         * Sets whether to skip unsupported back side of the document.
         */
        fun skipUnsupportedBack(skipUnsupportedBack: Boolean): Builder = apply {
            // Passed straight to the recognizer's skipUnsupportedBack in toElement.
            this.skipUnsupportedBack = skipUnsupportedBack
        }

        /**
         * Builds [BlinkIdScanStep] with provided configuration.
         */
        fun build() = BlinkIdScanStep(
            resultFields = resultFields,
            hiddenResultFields = hiddenResultFields,
            showDocumentImages = showDocumentImages,
            showResultHeader = showResultHeader,
            documentResultListener = documentResultListener,
            stringsDocumentScanStep = stringsDocumentScanStep ?: StringsDocumentScanStep.Builder().build(),
            documentFilter = documentFilter,
            skipUnsupportedBack = skipUnsupportedBack
        )
    }
}
