/*
 * Starts a two-step identity verification, a document scan and then a liveness check, as soon as
 * the activity is created, and returns the outcome as the activity result. The document and
 * liveness listeners store the confirmed DocumentResult and the selfie in fields. On success the
 * finish listener reads both through infoForBackend, so those fields must be filled before success
 * is reported. Every outcome sets RESULT_OK and finishes the activity; the status is carried as an
 * enum ordinal, and the person's data is added only on success.
 */
package eu.ixtador.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.microblink.identityverification.IdentityVerificationSDK
import com.microblink.identityverification.manager.config.api.BlinkIdScanStep
import com.microblink.identityverification.manager.config.api.DocumentResultListener
import com.microblink.identityverification.manager.config.api.FaceTecLivenessResultListener
import com.microblink.identityverification.manager.config.api.FaceTecLivenessStep
import com.microblink.identityverification.manager.config.api.IdentityVerificationConfiguration
import com.microblink.identityverification.manager.config.api.MicroblinkLicenseKey
import com.microblink.identityverification.manager.config.api.VerificationFinishListener
import com.microblink.identityverification.manager.config.api.service.VerificationServiceSettings
import com.microblink.identityverification.result.api.BooleanResultField
import com.microblink.identityverification.result.api.DateResultField
import com.microblink.identityverification.result.api.DocumentResult
import com.microblink.identityverification.result.api.EditedStringResultField
import com.microblink.identityverification.result.api.FaceTecLivenessResult
import com.microblink.identityverification.result.api.InsertedStringResultField
import com.microblink.identityverification.result.api.ResultField
import com.microblink.identityverification.result.api.StringResultField
import com.microblink.identityverification.result.api.VerificationFlowHandler
import com.microblink.identityverification.result.api.config.fields.FieldAdditionalAddressInformation
import com.microblink.identityverification.result.api.config.fields.FieldAdditionalNameInformation
import com.microblink.identityverification.result.api.config.fields.FieldAddress
import com.microblink.identityverification.result.api.config.fields.FieldDateOfBirth
import com.microblink.identityverification.result.api.config.fields.FieldDateOfExpiry
import com.microblink.identityverification.result.api.config.fields.FieldDateOfIssue
import com.microblink.identityverification.result.api.config.fields.FieldDocumentAdditionalNumber
import com.microblink.identityverification.result.api.config.fields.FieldDocumentNumber
import com.microblink.identityverification.result.api.config.fields.FieldFirstName
import com.microblink.identityverification.result.api.config.fields.FieldFullName
import com.microblink.identityverification.result.api.config.fields.FieldIssuingAuthority
import com.microblink.identityverification.result.api.config.fields.FieldLastName
import com.microblink.identityverification.result.api.config.fields.FieldLocalizedName
import com.microblink.identityverification.result.api.config.fields.FieldMaritalStauts
import com.microblink.identityverification.result.api.config.fields.FieldNationality
import com.microblink.identityverification.result.api.config.fields.FieldPersonalIdNumber
import com.microblink.identityverification.result.api.config.fields.FieldPlaceOfBirth
import com.microblink.identityverification.result.api.config.fields.FieldProfession
import com.microblink.identityverification.result.api.config.fields.FieldRace
import com.microblink.identityverification.result.api.config.fields.FieldReligion
import com.microblink.identityverification.result.api.config.fields.FieldResidentialStatus
import com.microblink.identityverification.result.api.config.fields.FieldSex
import com.microblink.identityverification.result.api.config.fields.FieldType
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The host app's start: runs one identity verification and hands its outcome to the caller as
 * the activity result ([EXTRA_STATUS] is the [VerificationStatus] ordinal, [EXTRA_INFO] the
 * [InfoForBackend] map of a verified person).
 *
 * Settings (system properties): `idv.verificationHost`, the verification service host, and
 * `idv.licenseKey`, the licence key.
 */
class MainActivity : Activity() {

    /**
     * Last confirmed document result. It stays null until the document step's listener runs, and
     * while it is null infoForBackend sends no document images and no field texts.
     */
    private var documentResult: DocumentResult? = null
    /**
     * Face image from a successful liveness check; null until then.
     */
    private var selfieImage: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each onCreate call hands a freshly built configuration to the SDK; nothing is read back
        // from savedInstanceState.
        IdentityVerificationSDK.startVerification(this, buildConfiguration())
    }

    /**
     * Builds the two steps, passed to verificationSteps in this order. Both steps report into this
     * activity's fields rather than returning values.
     */
    internal fun buildConfiguration(): IdentityVerificationConfiguration {
        // Lists the fields read from the document. infoForBackend looks each of them up by
        // FieldType, and also looks up DATE_OF_EXPIRY_PERMANENT, which arrives as a
        // BooleanResultField.
        val documentStep = BlinkIdScanStep.Builder()
            .documentFilter(CustomDocumentFilter())
            .documentFields(
                arrayOf(
                    FieldFirstName(), FieldLastName(), FieldFullName(), FieldLocalizedName(),
                    FieldAdditionalNameInformation(), FieldDateOfBirth(), FieldPlaceOfBirth(), FieldDateOfIssue(),
                    FieldDateOfExpiry(), FieldDocumentNumber(), FieldPersonalIdNumber(),
                    FieldDocumentAdditionalNumber(), FieldAddress(), FieldResidentialStatus(),
                    FieldAdditionalAddressInformation(), FieldNationality(), FieldIssuingAuthority(), FieldSex(),
                    FieldMaritalStauts(), FieldRace(), FieldReligion(), FieldProfession()
                )
            )
            .documentResultListener(object : DocumentResultListener {
                // Only stores the confirmed result for infoForBackend; the flow handler is left
                // unused.
                override fun onResultConfirmed(result: DocumentResult, flowHandler: VerificationFlowHandler) {
                    documentResult = result
                }
            })
            .build()
        val livenessStep = FaceTecLivenessStep.Builder()
            .livenessResultListener(object : FaceTecLivenessResultListener {
                override fun onLivenessCheckSuccess(result: FaceTecLivenessResult) {
                    // Keeps only the face image; the rest of the liveness result is dropped.
                    selfieImage = result.faceImage
                }
            })
            .build()
        // Each outcome ends the activity through finishWith; only success collects the data,
        // reading whatever the two step listeners have stored by then.
        val finishListener = object : VerificationFinishListener {
            override fun onVerificationSuccess() = finishWith(VerificationStatus.VERIFIED, infoForBackend().toMap())

            override fun onVerificationCanceled() = finishWith(VerificationStatus.CANCELED, null)

            override fun onVerificationFailed() = finishWith(VerificationStatus.VERIFICATION_FAILED, null)
        }
        // Both settings come from system properties, with a fallback used when a property is not
        // set.
        return IdentityVerificationConfiguration.Builder(
            MicroblinkLicenseKey(System.getProperty("idv.licenseKey", "")), finishListener
        )
            .verificationServiceSettings(
                VerificationServiceSettings.Builder(System.getProperty("idv.verificationHost", "http://localhost:8080")).build()
            )
            .verificationSteps(documentStep, livenessStep)
            .build()
    }

    /**
     * The status travels as the enum ordinal, so the reader must decode it with the same
     * VerificationStatus order; reordering the constants changes what an already sent number
     * means.
     */
    private fun finishWith(status: VerificationStatus, info: Map<String, Any?>?) {
        // RESULT_OK is used for every status, cancel and failure included, so callers must read
        // EXTRA_STATUS to tell them apart.
        setResult(RESULT_OK, Intent().apply {
            putExtra(EXTRA_STATUS, status.ordinal)
            // Copying into a HashMap selects the Serializable putExtra overload, which a plain Map
            // would not match. For cancel and failure info is null and no EXTRA_INFO is put at
            // all.
            info?.let { putExtra(EXTRA_INFO, HashMap(it)) }
        })
        finish()
    }

    private fun infoForBackend(): InfoForBackend {
        // With no confirmed document the map is empty and every lookup below yields null.
        val fields = documentResult?.getResultFieldsAsMap() ?: emptyMap()
        // Null when the result holds no field of that type.
        fun text(type: FieldType) = fields[type]?.let { textOf(it) }
        val classInfo = documentResult?.documentClassInfo
        // The arguments are positional, so their order must match the InfoForBackend constructor:
        // the selfie, then the document images, then the field texts, then the document country
        // and type names.
        return InfoForBackend(
            selfieImage, documentResult?.faceImage,
            documentResult?.frontSideDocumentImage, documentResult?.backSideDocumentImage,
            documentResult?.signatureImage,
            text(FieldType.FIRST_NAME), text(FieldType.LAST_NAME), text(FieldType.FULL_NAME),
            text(FieldType.LOCALIZED_NAME), text(FieldType.ADDITIONAL_NAME_INFORMATION),
            text(FieldType.DATE_OF_BIRTH), text(FieldType.PLACE_OF_BIRTH),
            text(FieldType.DATE_OF_ISSUE), text(FieldType.DATE_OF_EXPIRY), text(FieldType.DATE_OF_EXPIRY_PERMANENT),
            text(FieldType.DOCUMENT_NUMBER), text(FieldType.PERSONAL_ID_NUMBER), text(FieldType.DOCUMENT_ADDITIONAL_NUMBER),
            text(FieldType.ADDRESS), text(FieldType.RESIDENTIAL_STATUS), text(FieldType.ADDITIONAL_ADDRESS_INFORMATION),
            text(FieldType.NATIONALITY), text(FieldType.ISSUING_AUTHORITY), text(FieldType.SEX),
            text(FieldType.MARITAL_STATUS), text(FieldType.RACE), text(FieldType.RELIGION),
            text(FieldType.PROFESSION), classInfo?.country?.name, classInfo?.type?.name
        )
    }

    /**
     * As an expression this when must be exhaustive, so a new ResultField subtype needs its own
     * branch. Edited and inserted fields yield the user's value, not the scanned one. Dates use a
     * fixed pattern with Locale.US, so the text does not follow the device locale, and booleans
     * become "true" or "false".
     */
    private fun textOf(field: ResultField): String = when (field) {
        is StringResultField -> field.value
        is EditedStringResultField -> field.editedValue
        is InsertedStringResultField -> field.insertedValue
        is DateResultField -> field.date.toDisplayString(this, SimpleDateFormat("yyyy-MM-dd", Locale.US))
        is BooleanResultField -> field.value.toString()
    }

    /**
     * Intent extra keys of the activity result; the receiving side must use the same strings.
     */
    companion object {
        const val EXTRA_STATUS = "eu.ixtador.android.STATUS"
        const val EXTRA_INFO = "eu.ixtador.android.INFO"
    }
}
