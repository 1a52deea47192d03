/*
 * Runs one document-scanning step. The host calls initElement to store the verification context,
 * then launchElementAction to open the camera scanning UI over a bundle wrapping the recognizer,
 * and then handleActivityResult with the returned intent. On a matching request code, the bundle
 * loads the scan results and the subclass's extractData runs. After that, a result screen starts
 * with a tooltip chosen from the editable entries. toVerificationJson later combines the
 * recognizer's signed data with any values the user changed or filled in.
 */
package com.microblink.identityverification.manager.config.verifyelements

import android.app.Activity
import android.content.Intent

import com.microblink.entities.recognizers.Recognizer
import com.microblink.entities.recognizers.RecognizerBundle
import com.microblink.identityverification.activity.DocumentResultActivity
import com.microblink.identityverification.manager.TooltipType
import com.microblink.identityverification.manager.VerificationContext
import com.microblink.identityverification.manager.config.api.DocumentResultListener
import com.microblink.identityverification.manager.config.api.strings.steps.StringsDocumentScanStep
import com.microblink.identityverification.result.RecognitionResult
import com.microblink.identityverification.result.api.config.fields.DocumentField
import com.microblink.identityverification.result.resultentry.EditableStringResultEntry
import com.microblink.uisettings.ActivityRunner
import com.microblink.uisettings.BlinkIdUISettings
import com.microblink.uisettings.UISettings

import java.text.DateFormat

import org.json.JSONException
import org.json.JSONObject

abstract class DocumentScanElement<T : Recognizer<*>>(
    id: Int,
    val recognizer: T,
    val resultFields: Array<DocumentField>,
    val hiddenResultFields: Array<DocumentField>,
    private val showResultHeader: Boolean,
    private val showDocumentImages: Boolean,
    val documentResultListener: DocumentResultListener?,
    private val stringsDocumentScanStep: StringsDocumentScanStep,
    val dateFormat: DateFormat,
    val documentScanCameraScreenTheme: Int
) : VerificationElement(id, stringsDocumentScanStep.stringsVerificationStepView) {

    /**
     * Kept as a field so the bundle handed to the scanning UI is the same one that loads results
     * from the returned intent.
     */
    private val recognizerBundle = RecognizerBundle(recognizer)

    /**
     * Set only in initElement, so launchElementAction throws UninitializedPropertyAccessException
     * if it runs before initElement.
     */
    private lateinit var verificationContext: VerificationContext

    /**
     * Starts null. While it stays null, the result screen gets NO_TOOLTIP and toVerificationJson
     * writes empty edited and inserted objects.
     */
    var recognitionResult: RecognitionResult? = null

    override fun initElement(verificationContext: VerificationContext) {
        this.verificationContext = verificationContext
    }

    override fun launchElementAction(hostActivity: Activity) {
        val uiSettings: UISettings

        // Create settings for card scanning UI
        // with the created recognizer bundle
        uiSettings = BlinkIdUISettings(recognizerBundle)
        // prevent screenshots if they are disabled
        uiSettings.usingFlagSecure = verificationContext.areScreenshotsDisabled
        // overwrite strings used in UI of card scanning
        uiSettings.strings = stringsDocumentScanStep
            .stringsCameraOverlay
            .toReticleOverlayStrings(hostActivity)
        uiSettings.overlayViewStyle = documentScanCameraScreenTheme

        // Start the scanning activity
        ActivityRunner.startActivityForResult(hostActivity, id, uiSettings)
    }

    override fun handleActivityResult(hostActivity: Activity, requestCode: Int, data: Intent): Boolean {
        // Results for any other request code are left untouched and false is returned.
        if (requestCode != id) {
            return false
        }
        recognizerBundle.loadFromIntent(data)
        handleDocumentScanResult(hostActivity)
        return true
    }

    private fun handleDocumentScanResult(hostActivity: Activity) {
        extractData()

        // Any editable entry with an empty initial value gives INSERT_DATA and stops the loop.
        // Otherwise, at least one editable entry gives EDIT_DATA, and none leaves NO_TOOLTIP.
        // Example: entries [filled, empty] set EDIT_DATA, then INSERT_DATA.
        var tooltipType = TooltipType.NO_TOOLTIP

        val resultEntries = recognitionResult?.resultEntries
        if (resultEntries != null) {
            for (entry in resultEntries) {
                if (entry is EditableStringResultEntry) {
                    if (entry.initialValue.isEmpty()) {
                        tooltipType = TooltipType.INSERT_DATA
                        break
                    } else {
                        tooltipType = TooltipType.EDIT_DATA
                    }
                }
            }
        }

        hostActivity.startActivity(
            Intent(hostActivity, DocumentResultActivity::class.java).apply {
                putExtra(DocumentResultActivity.EXTRA_RESULT_ID, id)
                putExtra(DocumentResultActivity.EXTRA_TOOLTIP_TYPE, tooltipType)
                putExtra(DocumentResultActivity.EXTRA_SHOW_RESULT_HEADER, showResultHeader)
                putExtra(DocumentResultActivity.EXTRA_SHOW_DOCUMENT_IMAGES, showDocumentImages)
            }
        )
    }

    /**
     * Hook called after the bundle has loaded the scan results and before the result screen
     * starts.
     */
    abstract fun extractData()

    /**
     * Always zero, so this element never reports a lock period.
     */
    override val verificationLockedRemainingSeconds: Long
        get() = 0

    @Throws(JSONException::class)
    override fun toVerificationJson(): JSONObject {
        val json = JSONObject()
        val signedJson = recognizer.toSignedJson()
        json.put(JSON_KEY_DOCUMENT_DATA, signedJson.payload)
        val signature = JSONObject().apply {
            put(JSON_KEY_SIGNATURE_VALUE, signedJson.signature)
            put(JSON_KEY_SIGNATURE_VERSION, signedJson.signatureVersion)
        }
        json.put(JSON_KEY_DOCUMENT_DATA_SIGNATURE, signature)
        // Only editable entries whose current value differs from the initial one are recorded,
        // keyed by verification tag. An entry going from "" to "X" lands in insertedData, and one
        // going from "A" to "B" lands in editedData. If two entries share a tag, the later one
        // wins.
        val editedData = HashMap<String, String?>()
        val insertedData = HashMap<String, String?>()

        recognitionResult?.resultEntries?.forEach {
            if (it is EditableStringResultEntry && it.currentValue != it.initialValue) {
                if (it.initialValue.isEmpty()) {
                    // insertedData
                    insertedData[it.verificationTag] = it.currentValue
                } else {
                    // editedData
                    editedData[it.verificationTag] = it.currentValue
                }
            }
        }

        json.put(
            JSON_KEY_EDITED_DATA,
            JSONObject(editedData.toMap())
        )
        json.put(
            JSON_KEY_INSERTED_DATA,
            JSONObject(insertedData.toMap())
        )
        return json
    }

    /**
     * Key names written into the verification JSON by toVerificationJson.
     */
    private companion object {
        const val JSON_KEY_DOCUMENT_DATA = "originalData"
        const val JSON_KEY_DOCUMENT_DATA_SIGNATURE = "originalDataSignature"
        const val JSON_KEY_EDITED_DATA = "editedData"
        const val JSON_KEY_INSERTED_DATA = "insertedData"
        const val JSON_KEY_SIGNATURE_VALUE = "value"
        const val JSON_KEY_SIGNATURE_VERSION = "version"
    }
}
