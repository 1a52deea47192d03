package com.microblink.identityverification.manager.config.api

import com.microblink.identityverification.manager.config.api.strings.steps.StringsDocumentScanStep
import com.microblink.identityverification.result.api.config.fields.DocumentField

/**
 * Common base class for document capture step. Concrete subclasses configure scanning of different document
 * types.
 */
sealed class DocumentScanStep(
    /**
     * Fields that will be visible in the result screen.
     */
    val resultFields: Array<DocumentField>,

    /**
     * Fields that will be hidden in the result screen.
     */
    val hiddenResultFields: Array<DocumentField>,

    /**
     * Whether the document image should be shown in the result screen.
     */
    val showDocumentImages: Boolean,

    /**
     * Whether the default Scan header should be shown in the result
     */
    val showResultHeader: Boolean,

    /**
     * (Optional) Listener for receiving document scan result.
     */
    val documentResultListener: DocumentResultListener?,

    /**
     * Defines customized strings used in document scan step.
     */
    val stringsDocumentScanStep: StringsDocumentScanStep

) : VerificationStep()
