package com.microblink.identityverification.manager.config.documents

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdCombinedRecognizer
import com.microblink.identityverification.manager.config.api.DocumentResultListener
import com.microblink.identityverification.manager.config.api.strings.steps.StringsDocumentScanStep
import com.microblink.identityverification.manager.config.verifyelements.DocumentScanElement
import com.microblink.identityverification.result.api.config.fields.DocumentField
import com.microblink.identityverification.result.api.config.fields.FieldAddress
import com.microblink.identityverification.result.api.config.fields.FieldDateOfBirth
import com.microblink.identityverification.result.api.config.fields.FieldDateOfExpiry
import com.microblink.identityverification.result.api.config.fields.FieldDateOfIssue
import com.microblink.identityverification.result.api.config.fields.FieldDocumentNumber
import com.microblink.identityverification.result.api.config.fields.FieldFirstName
import com.microblink.identityverification.result.api.config.fields.FieldFullName
import com.microblink.identityverification.result.api.config.fields.FieldLastName
import com.microblink.identityverification.result.api.config.fields.FieldLocalizedName
import com.microblink.identityverification.result.api.config.fields.FieldPersonalIdNumber
import com.microblink.identityverification.result.api.config.fields.FieldSex
import com.microblink.identityverification.result.extraction.extract

import java.text.DateFormat

/**
 * A document scan verify element that scans documents with a [BlinkIdCombinedRecognizer].
 *
 * @param id Identifier of this element.
 * @param blinkIdCombinedRecognizer Recognizer to use for document scanning.
 * @param resultFields Which fields to extract from the data available on the scanned document.
 * @param hiddenResultFields Which fields should be hidden from the result screen, but available in the return data.
 * @param showResultHeader Whether to show a header on the result screen.
 * @param showDocumentImages Whether to show images extracted from the document on the result screen.
 *
 * @see [com.microblink.entities.recognizers.blinkid.generic.BlinkIdCombinedRecognizer]
 */
class BlinkIdScanElement(
    id: Int,
    blinkIdCombinedRecognizer: BlinkIdCombinedRecognizer,
    resultFields: Array<DocumentField> = arrayOf(
        FieldFirstName(),
        FieldLastName(),
        FieldFullName(),
        FieldLocalizedName(),
        FieldSex(),
        FieldAddress(),
        FieldDateOfBirth(),
        FieldDateOfExpiry(),
        FieldDocumentNumber(),
        FieldPersonalIdNumber(),
        FieldDateOfIssue(),
    ),
    hiddenResultFields: Array<DocumentField> = arrayOf(),
    showResultHeader: Boolean,
    showDocumentImages: Boolean,
    documentResultListener: DocumentResultListener?,
    stringsDocumentScanStep: StringsDocumentScanStep,
    dateFormat: DateFormat,
    documentScanCameraScreenTheme: Int,
) : DocumentScanElement<BlinkIdCombinedRecognizer>(
    id,
    blinkIdCombinedRecognizer,
    resultFields,
    hiddenResultFields,
    showResultHeader,
    showDocumentImages,
    documentResultListener,
    stringsDocumentScanStep,
    dateFormat,
    documentScanCameraScreenTheme
) {

    /**
     * This reads whatever result the recognizer holds when it is called. The extracted data
     * reflects a scan only if this runs after recognition has produced it.
     */
    override fun extractData() {
        val result = recognizer.result
        // Both shown and hidden fields are extracted, so hidden fields stay in the returned data
        // while the result screen leaves them out. Dates are formatted with the dateFormat passed
        // to the constructor. With the defaults, eleven fields are requested and none are hidden,
        // because hiddenResultFields is empty.
        recognitionResult = result.extract(resultFields, hiddenResultFields, dateFormat)
    }
}
