/*
 * Backs the verification screen. It picks the owner's name and face from the document scan
 * results. It serializes all scan elements to JSON and sends them through a verification service
 * built from the settings and the flow manager's context. Finish and restart requests are
 * forwarded to the flow manager, and verifyIdentity suspends while the service call runs.
 */
package com.microblink.identityverification.manager

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import com.microblink.identityverification.manager.config.api.service.VerificationServiceSettings
import com.microblink.identityverification.manager.config.api.strings.screens.StringsVerificationScreen
import com.microblink.identityverification.manager.config.verifyelements.DocumentScanElement
import com.microblink.identityverification.manager.config.verifyelements.VerificationElement
import com.microblink.identityverification.manager.verification.VerificationService
import com.microblink.identityverification.manager.verification.getVerificationService
import com.microblink.identityverification.result.api.config.fields.FieldType
import com.microblink.identityverification.result.verification.VerificationServiceStatus
import com.microblink.identityverification.result.verification.request.VerificationServiceJSONBuilder
import java.io.ByteArrayOutputStream

internal class VerificationResultsManager(
    private val flowManager: VerificationFlowManager,
    private val scanElements: Array<VerificationElement>,
    verificationServiceSettings: VerificationServiceSettings,
    private val theme: Int,
    private val strings: StringsVerificationScreen
) : VerificationResultsContract.Manager {

    /**
     * Created once at construction from the settings and the flow manager's current context.
     */
    private val verificationService: VerificationService = getVerificationService(verificationServiceSettings, flowManager.getVerifyContext())
    private val verificationServiceJsonBuilder = VerificationServiceJSONBuilder()

    override fun getTheme(): Int {
        return theme
    }

    override fun getStrings(): StringsVerificationScreen {
        return strings
    }

    override fun getDocumentOwnerDetails(context: Context): DocumentOwnerDetails {
        // Walks document elements in array order and takes the first usable name and the first
        // face image, which may come from different documents.
        val documentScanElements = scanElements.filterIsInstance<DocumentScanElement<*>>()

        var ownerName: String? = null
        var ownerFaceBitmap: Bitmap? = null

        for (documentScanElement in documentScanElements) {
            if (ownerName == null) {
                val ownerResults = documentScanElement.recognitionResult?.resultEntriesAsMap

                // First name wins. A blank or absent first name falls back to the full name, and a
                // blank full name leaves the name null so that a later document is tried.
                ownerName = ownerResults?.get(FieldType.FIRST_NAME)?.getValueDisplayString(context)?.takeIf { it.isNotBlank() }
                if (ownerName == null) {
                    ownerName = ownerResults?.get(FieldType.FULL_NAME)?.getValueDisplayString(context)?.takeIf { it.isNotBlank() }
                }
            }

            if (ownerFaceBitmap == null) {
                ownerFaceBitmap = documentScanElement.recognitionResult?.faceImage?.convertToBitmap()
            }

            // Stops early once both values are found; otherwise either may stay null, for example
            // when no element has a face image.
            if (ownerName != null && ownerFaceBitmap != null) {
                break
            }
        }

        return DocumentOwnerDetails(ownerFaceBitmap, ownerName)
    }

    override suspend fun verifyIdentity(): VerificationServiceStatus {
        // The request body is rebuilt from the current scanElements on each call, so results
        // edited since the last attempt are sent.
        return verificationService.verifyIdentity(getVerificationJson())
    }

    override fun onVerificationRestartRequested() {
        flowManager.resetState()
    }

    override fun onVerificationFinished(status: VerificationFinishStatus) {
        flowManager.finishVerification(status)
    }

    private fun getVerificationJson(): String {
        return verificationServiceJsonBuilder.buildVerificationServiceJSONRequestBody(scanElements).toString()
    }

    /**
     * Encodes the first available face image as PNG in Base64, which Base64.DEFAULT wraps with
     * line breaks. first() throws NoSuchElementException when no document element has a face
     * image.
     */
    private fun getDocumentImageBase64(): String {
        val documentImage = scanElements
            .asSequence()
            .filterIsInstance<DocumentScanElement<*>>()
            .map { it.recognitionResult?.faceImage?.convertToBitmap() }
            .filterNotNull()
            .first()

        val documentBitmapBytes = ByteArrayOutputStream()
        documentImage.compress(Bitmap.CompressFormat.PNG, 100, documentBitmapBytes)

        return Base64.encodeToString(documentBitmapBytes.toByteArray(), Base64.DEFAULT)
    }
}
