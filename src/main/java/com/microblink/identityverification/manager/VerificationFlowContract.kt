/*
 * Defines the main flow screen and its manager. The view shows scan steps, the verify button
 * state, the loading overlay, a network error dialog and a timed lockout screen. The manager
 * supplies steps, theme and strings, and receives clicks and activity results. Once the view is
 * registered, the manager pushes step and button updates back through it.
 */
package com.microblink.identityverification.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.microblink.identityverification.manager.config.api.strings.screens.StringsMainScreen
import com.microblink.identityverification.manager.view.ScanStep

internal interface VerificationFlowContract {
    interface StepsSubview {
        fun setVerifyButtonEnabled(enabled: Boolean)

        fun stepUpdated(step: ScanStep)
    }

    interface View : StepsSubview {
        fun displayNetworkNotAvailableDialog(onTryAgain: () -> Unit, onClose: () -> Unit)

        fun setLoadingScreenState(state: LoadingScreenState)

        /**
         * Shows the lockout UI for the given number of seconds.
         */
        fun displayVerificationLockedUi(periodSeconds: Long)
    }

    interface Manager {
        fun getTheme(): Int
        val strings: StringsMainScreen
        fun getVerifyContext(): VerificationContext
        fun getScanSteps(context: Context): List<ScanStep>
        fun getLoadingScreenState(): LoadingScreenState
        fun setVerificationFlowView(verificationFlowView: View)
        fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?)
        fun verifyButtonClicked()
        fun stepClicked(step: ScanStep)
        fun isVerifyButtonEnabled(): Boolean
        fun setHostActivity(hostActivity: Activity)
        fun cancelRequested()
        fun getVerificationLockedRemainingSeconds(): Long
        fun shouldShowVerificationLockedCloseButton(): Boolean
        fun verificationLockedCloseButtonClicked()
    }
}
