/*
 * Holds the string resource IDs for the main screen, which are the title, main label, verify
 * button, verification-locked message with its button, and loading text. Instances come only from
 * the Builder, which starts from library defaults and copies its fields into a new immutable
 * object when build() is called.
 */
package com.microblink.identityverification.manager.config.api.strings.screens

import androidx.annotation.StringRes
import com.microblink.blinkid.verify.R

@Suppress("ConstructorParameterNaming")
class StringsMainScreen private constructor(
    @StringRes val title: Int,
    @StringRes val mainLabel: Int,
    @StringRes val btnVerify: Int,
    @StringRes val verificationLockedMessage: Int,
    @StringRes val btnVerificationLockedClose: Int,
    @StringRes val loadingScreenLabel: Int,
) {

    @Suppress("TooManyFunctions")
    class Builder {
        private var title: Int = R.string.mb_verify_title
        private var mainLabel: Int = R.string.mb_verify_msg_main
        private var btnVerify: Int = R.string.mb_verify_btn_verify
        private var verificationLockedMessage: Int = R.string.mb_verify_msg_verification_locked
        private var btnVerificationLockedClose: Int = R.string.mb_verify_btn_contact_us
        /**
         * This field is named loadingScreenText here, but build() stores it in the
         * loadingScreenLabel property. Its default is the same resource that
         * StringsVerificationScreen uses for its progress bar label.
         */
        private var loadingScreenText: Int = R.string.mb_verify_label_verification_progress

        /**
         * Every setter replaces one field and returns the same Builder for chaining, and none of
         * them validates the ID.
         */
        fun title(@StringRes title: Int) = apply { this.title = title }
        fun mainLabel(@StringRes mainLabel: Int) = apply { this.mainLabel = mainLabel }
        fun btnVerify(@StringRes btnVerify: Int) = apply { this.btnVerify = btnVerify }
        fun verificationLockedMessage(@StringRes verificationLockedMessage: Int) = apply { this.verificationLockedMessage = verificationLockedMessage }
        fun btnVerificationLockedClose(@StringRes btnVerificationLockedClose: Int) = apply { this.btnVerificationLockedClose = btnVerificationLockedClose }
        fun loadingScreenText(@StringRes loadingScreenText: Int) = apply { this.loadingScreenText = loadingScreenText }
        /**
         * The arguments are passed by position, so their order has to match the constructor's.
         * Since all six are Int, a mismatched order would still compile and quietly swap texts
         * between properties.
         */
        fun build() = StringsMainScreen(title, mainLabel, btnVerify, verificationLockedMessage, btnVerificationLockedClose, loadingScreenText)
    }
}
