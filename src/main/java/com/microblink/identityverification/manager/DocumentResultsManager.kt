/*
 * Backs the document results screen for one element at a time, addressed by its index in
 * scanElements. A check on a valid document element marks it completed, reports it to the flow
 * manager and closes the view. Missing or incorrect data shows an alert dialog instead. A
 * scan-again request only clears the element's completed flag.
 */
package com.microblink.identityverification.manager

import com.microblink.identityverification.manager.config.api.strings.screens.StringsDocumentResultsScreen
import com.microblink.identityverification.manager.config.verifyelements.DocumentScanElement
import com.microblink.identityverification.manager.config.verifyelements.VerificationElement
import com.microblink.identityverification.result.ElementResultState
import com.microblink.identityverification.result.RecognitionResult
import java.lang.ref.WeakReference

internal class DocumentResultsManager(
    private val flowManager: VerificationFlowManager,
    private val scanElements: Array<VerificationElement>,
    private val theme: Int,
    private val strings: StringsDocumentResultsScreen
) : DocumentResultsContract.Manager {

    /**
     * Weak, so a destroyed view is not held; calls made after it is collected are silently
     * skipped.
     */
    private var resultsView: WeakReference<DocumentResultsContract.View>? = null

    override fun getTheme(): Int {
        return theme
    }

    override fun getStrings(): StringsDocumentResultsScreen {
        return strings
    }

    override fun setResultsView(resultsView: DocumentResultsContract.View) {
        this.resultsView = WeakReference(resultsView)
    }

    override fun getDocumentRecognitionResult(resultId: Int): RecognitionResult {
        // Throws when the index is out of range, the element is not a document scan, or it has no
        // recognition result yet.
        return (scanElements.getOrNull(resultId) as? DocumentScanElement<*>)?.recognitionResult
            ?: throw IllegalStateException("Document recognition result with given ID does not exist")
    }

    override fun onScanAgainRequested(resultId: Int) {
        // Unlike the lookup above, an index outside scanElements throws
        // ArrayIndexOutOfBoundsException here.
        scanElements[resultId].isCompleted = false
    }

    override fun onResultsCheckRequested(resultId: Int) {
        // Elements that are not document scans are always treated as valid
        val checkedElement = scanElements[resultId]
        val checkState = if (checkedElement is DocumentScanElement<*>) {
            // A document element with no recognition result yet is treated as missing data.
            checkedElement.recognitionResult?.checkState() ?: ElementResultState.MISSING_DATA
        } else {
            ElementResultState.VALID
        }

        // Closing the alert triggers no further action here, so the results screen stays open.
        val closeListener = object : DocumentResultsContract.DialogCloseListener {
            override fun onDialogClosed() {
            }
        }

        val resultsView = resultsView?.get()

        when (checkState) {
            ElementResultState.VALID -> {
                val verificationElement = scanElements[resultId]
                verificationElement.isCompleted = true
                if (verificationElement is DocumentScanElement<*>) {
                    flowManager.reportConfirmedDocumentResult(verificationElement)
                }
                // The view closes only after the completed flag is set and the result is reported,
                // so the flow already knows the element is done when the screen goes away.
                resultsView?.closeView()
            }
            ElementResultState.MISSING_DATA -> resultsView?.showAlertDialog(
                strings.dialogEditingAlertTitleMissingData,
                strings.dialogEditingAlertMessageMissingData,
                closeListener
            )
            ElementResultState.INCORRECT_DATA -> resultsView?.showAlertDialog(
                strings.dialogEditingAlertTitleWrongData,
                strings.dialogEditingAlertMessageWrongData,
                closeListener
            )
            else -> {
            }
        }
    }
}
