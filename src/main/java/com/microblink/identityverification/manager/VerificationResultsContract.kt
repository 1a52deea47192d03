/*
 * Defines the verification screen's manager. It supplies owner details, runs the identity check as
 * a suspend call, and hands the final status or a restart request back to the flow.
 */
package com.microblink.identityverification.manager

import android.content.Context
import com.microblink.identityverification.manager.config.api.strings.screens.StringsVerificationScreen
import com.microblink.identityverification.result.verification.VerificationServiceStatus

internal interface VerificationResultsContract {
    interface Manager {
        fun getTheme(): Int
        fun getStrings(): StringsVerificationScreen
        fun getDocumentOwnerDetails(context: Context): DocumentOwnerDetails
        suspend fun verifyIdentity(): VerificationServiceStatus
        fun onVerificationFinished(status: VerificationFinishStatus)
        fun onVerificationRestartRequested()
    }
}
