/*
 * Collects the string resource IDs for the verification screen, covering its progress label,
 * success greeting and message, failure messages and its done, start again and retry buttons. The
 * private constructor makes the Builder the only way in. The Builder holds mutable defaults that
 * callers can override in any order, then build() copies them into a new read-only instance. No
 * IDs are resolved to text here.
 */
package com.microblink.identityverification.manager.config.api.strings.screens

import androidx.annotation.StringRes
import com.microblink.blinkid.verify.R

/**
 * All properties are read-only Int resource IDs, set once by build() and never changed afterwards.
 */
@Suppress("ConstructorParameterNaming")
class StringsVerificationScreen private constructor(
    @StringRes val title: Int,
    @StringRes val labelVerificationProgressBar: Int,
    @StringRes val verificationSuccessGreetingTemplate: Int,
    @StringRes val defaultGreetingUserName: Int,
    @StringRes val verificationSuccessMessage: Int,
    @StringRes val verificationFailedCheckMessage: Int,
    @StringRes val verificationFailedNoNetworkMessage: Int,
    @StringRes val btnDone: Int,
    @StringRes val btnStartAgain: Int,
    @StringRes val btnRetry: Int
) {

    @Suppress("TooManyFunctions")
    class Builder {
        /**
         * The default title and progress label point to the same resources as the defaults in
         * StringsMainScreen's Builder. Overriding them here does not change the main screen,
         * because each builder keeps its own copy of the ID.
         */
        private var title: Int = R.string.mb_verify_title
        private var labelVerificationProgressBar: Int = R.string.mb_verify_label_verification_progress
        /**
         * The greeting template and the default user name are separate IDs, so either one can be
         * replaced without the other.
         */
        private var verificationSuccessGreetingTemplate: Int = R.string.mb_verify_verification_success_greeting_template
        private var defaultGreetingUserName: Int = R.string.mb_verify_user
        private var verificationSuccessMessage: Int = R.string.mb_verify_verification_success_message
        private var verificationFailedCheckMessage: Int = R.string.mb_verify_verification_failed_check_message
        private var verificationFailedNoNetworkMessage: Int = R.string.mb_verify_verification_failed_no_network_message
        private var btnDone: Int = R.string.mb_verify_btn_done
        private var btnStartAgain: Int = R.string.mb_verify_btn_start_again
        private var btnRetry: Int = R.string.mb_verify_btn_retry

        /**
         * Every setter assigns a single field and returns this Builder through apply, so calls
         * chain in any order. If the same setter is called again, its last value wins.
         */
        fun title(@StringRes title: Int) =
            apply { this.title = title }

        fun labelVerificationProgressBar(@StringRes labelVerificationProgressBar: Int) =
            apply { this.labelVerificationProgressBar = labelVerificationProgressBar }

        fun verificationSuccessGreetingTemplate(@StringRes verificationSuccessGreetingTemplate: Int) =
            apply { this.verificationSuccessGreetingTemplate = verificationSuccessGreetingTemplate }

        fun defaultGreetingUserName(@StringRes defaultGreetingUserName: Int) =
            apply { this.defaultGreetingUserName = defaultGreetingUserName }

        fun verificationSuccessMessage(@StringRes verificationSuccessMessage: Int) =
            apply { this.verificationSuccessMessage = verificationSuccessMessage }

        fun verificationFailedCheckMessage(@StringRes verificationFailedCheckMessage: Int) =
            apply { this.verificationFailedCheckMessage = verificationFailedCheckMessage }

        fun verificationFailedNoNetworkMessage(@StringRes verificationFailedNoNetworkMessage: Int) =
            apply { this.verificationFailedNoNetworkMessage = verificationFailedNoNetworkMessage }

        fun btnDone(@StringRes btnDone: Int) =
            apply { this.btnDone = btnDone }

        fun btnStartAgain(@StringRes btnStartAgain: Int) =
            apply { this.btnStartAgain = btnStartAgain }

        fun btnRetry(@StringRes btnRetry: Int) =
            apply { this.btnRetry = btnRetry }

        /**
         * Named arguments tie each field to its property no matter how the parameters are ordered.
         * The builder can be reused, and each build() call returns a separate instance that takes
         * the field values at that moment.
         */
        fun build() =
            StringsVerificationScreen(
                title = title,
                labelVerificationProgressBar = labelVerificationProgressBar,
                verificationSuccessGreetingTemplate = verificationSuccessGreetingTemplate,
                defaultGreetingUserName = defaultGreetingUserName,
                verificationSuccessMessage = verificationSuccessMessage,
                verificationFailedCheckMessage = verificationFailedCheckMessage,
                verificationFailedNoNetworkMessage = verificationFailedNoNetworkMessage,
                btnDone = btnDone,
                btnStartAgain = btnStartAgain,
                btnRetry = btnRetry
            )
    }
}
