/*
 * Defines how the document results screen and its manager talk. The view registers with the
 * manager and asks it for theme, strings and results by element index. The manager answers a check
 * request either by closing the view or by showing an alert dialog.
 */
package com.microblink.identityverification.manager

import androidx.annotation.StringRes
import com.microblink.identityverification.manager.config.api.strings.screens.StringsDocumentResultsScreen
import com.microblink.identityverification.result.RecognitionResult

internal interface DocumentResultsContract {

    interface View {
        fun showAlertDialog(@StringRes titleResId: Int,
                            @StringRes messageResId: Int,
                            closeListener: DialogCloseListener)

        fun closeView()
    }

    interface DialogCloseListener {
        fun onDialogClosed()
    }

    interface Manager {
        fun getTheme(): Int

        fun getStrings(): StringsDocumentResultsScreen

        fun setResultsView(resultsView: DocumentResultsContract.View)

        fun getDocumentRecognitionResult(resultId: Int): RecognitionResult

        fun onScanAgainRequested(resultId: Int)

        fun onResultsCheckRequested(resultId: Int)
    }
}
