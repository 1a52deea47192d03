/*
 * Builds a RecognitionResult from a combined recognizer result for the configured fields. Visible
 * and hidden field lists are merged, and each field's type is looked up in tables of string and
 * date values read from the result. The matching value is added to a builder along with the
 * field's hidden flag. Image, image-analysis and class data are then attached before building. A
 * field whose type is in neither table and is not the expiry date adds nothing.
 */
package com.microblink.identityverification.result.extraction

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdCombinedRecognizer
import com.microblink.identityverification.result.RecognitionResult
import com.microblink.identityverification.result.api.config.fields.DocumentField
import com.microblink.identityverification.result.api.config.fields.FieldType
import com.microblink.identityverification.result.resultentry.ResultEntry
import java.text.DateFormat

fun BlinkIdCombinedRecognizer.Result.extract(
    resultFields: Array<DocumentField>,
    hiddenResultFields: Array<DocumentField>,
    dateFormat: DateFormat
): RecognitionResult {
    // Maps each string field type to a pair of the recognized value and a name string, which the
    // builder receives as separate arguments.
    val stringRecognitionResults: HashMap<FieldType, Pair<String, String>> = hashMapOf(
        FieldType.ADDRESS to (address to "address"),
        FieldType.ADDITIONAL_ADDRESS_INFORMATION to (additionalAddressInformation to "additionalAddressInformation"),
        FieldType.ADDITIONAL_NAME_INFORMATION to (additionalNameInformation to "additionalNameInformation"),
        FieldType.DOCUMENT_NUMBER to (documentNumber to "documentNumber"),
        FieldType.DOCUMENT_ADDITIONAL_NUMBER to (documentAdditionalNumber to "documentAdditionalNumber"),
        FieldType.EMPLOYER to (employer to "employer"),
        FieldType.FIRST_NAME to (firstName to "firstName"),
        FieldType.FULL_NAME to (fullName to "fullName"),
        FieldType.ISSUING_AUTHORITY to (issuingAuthority to "issuingAuthority"),
        FieldType.LAST_NAME to (lastName to "lastName"),
        FieldType.LOCALIZED_NAME to (localizedName to "localizedName"),
        FieldType.MARITAL_STATUS to (maritalStatus to "maritalStatus"),
        FieldType.NATIONALITY to (nationality to "nationality"),
        FieldType.PERSONAL_ID_NUMBER to (personalIdNumber to "personalIdNumber"),
        FieldType.PLACE_OF_BIRTH to (placeOfBirth to "placeOfBirth"),
        FieldType.PROFESSION to (profession to "profession"),
        FieldType.RACE to (race to "race"),
        FieldType.RELIGION to (religion to "religion"),
        FieldType.RESIDENTIAL_STATUS to (residentialStatus to "residentialStatus"),
        FieldType.SEX to (sex to "sex")
    )
    // Holds only birth and issue dates, which need no extra flag; expiry is handled in its own
    // branch.
    val dateRecognitionResults = hashMapOf(
        FieldType.DATE_OF_BIRTH to dateOfBirth,
        FieldType.DATE_OF_ISSUE to dateOfIssue
    )
    val builder = RecognitionResult.Builder(ResultEntry.Builder())
    // Visible fields come first with false, followed by hidden fields with true. A field listed in
    // both is processed twice, once with each flag.
    val allFields = resultFields.map { it to false } + hiddenResultFields.map { it to true }
    allFields.forEach { (field, forceHidden) ->
        if (stringRecognitionResults.contains(field.type)) {
            // The !! cannot fail because contains was checked just above.
            stringRecognitionResults[field.type]!!.let {
                builder.add(field, it.second, it.first, forceHidden)
            }
        } else if (field.type == FieldType.DATE_OF_EXPIRY) {
            // Expiry gets its own builder call because it also carries isDateOfExpiryPermanent.
            builder.addDateOfExpiry(
                dateOfExpiry,
                dateFormat,
                isDateOfExpiryPermanent,
                hidden = forceHidden
            )
        } else if (dateRecognitionResults.contains(field.type)) {
            // This lookup always finds a value because contains was checked first.
            builder.add(field, dateRecognitionResults[field.type], dateFormat, forceHidden)
        }
    }
    // These result-wide values are attached after all fields, whatever fields were configured.
    return builder
        .faceImage(faceImage)
        .frontSideDocumentImage(fullDocumentFrontImage)
        .frontSideImageAnalysisResult(frontImageAnalysisResult)
        .backSideDocumentImage(fullDocumentBackImage)
        .backSideImageAnalysisResult(backImageAnalysisResult)
        .classInfo(classInfo)
        .build()
}
