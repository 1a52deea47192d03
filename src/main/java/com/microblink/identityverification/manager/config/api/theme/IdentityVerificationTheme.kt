/*
 * Collects the style resources for four identity verification screens: main, document results,
 * verification and document scan camera. The Builder starts each field at a library default style,
 * and each setter replaces one value and returns the builder for chaining. build() copies the
 * current values into an immutable theme. Setters may be called in any order, and a setter called
 * twice keeps its last value.
 */
package com.microblink.identityverification.manager.config.api.theme

import androidx.annotation.StyleRes
import com.microblink.blinkid.verify.R

class IdentityVerificationTheme private constructor(
    @StyleRes val mainScreenTheme: Int,
    @StyleRes val documentResultsScreenTheme: Int,
    @StyleRes val verificationScreenTheme: Int,
    @StyleRes val documentScanCameraScreenTheme: Int
) {

    class Builder() {

        /**
         * Each default below is used unless its setter is called before build().
         */
        @StyleRes
        private var mainScreenTheme: Int = R.style.MBIdentityVerificationMainScreenTheme

        @StyleRes
        private var documentResultsScreenTheme: Int = R.style.MBIdentityVerificationDocumentResultsScreenTheme

        @StyleRes
        private var verificationScreenTheme: Int = R.style.MBIdentityVerificationVerificationScreenTheme

        @StyleRes
        private var documentScanCameraScreenTheme: Int = R.style.MBIdentityVerificationDocumentScanCameraScreenTheme

        /**
         * Themes the main screen UI.
         */
        fun mainScreenTheme(@StyleRes mainScreenTheme: Int): Builder {
            this.mainScreenTheme = mainScreenTheme
            return this
        }

        /**
         * Themes the results screen UI.
         */
        fun documentResultsScreenTheme(@StyleRes documentResultsScreenTheme: Int): Builder {
            this.documentResultsScreenTheme = documentResultsScreenTheme
            return this
        }

        /**
         * Themes the verification screen UI.
         */
        fun verificationScreenTheme(@StyleRes verificationScreenTheme: Int): Builder {
            this.verificationScreenTheme = verificationScreenTheme
            return this
        }

        /**
         * Themes the document camera screen UI.
         */
        fun documentScanCameraScreenTheme(@StyleRes documentScanCameraScreenTheme: Int): Builder {
            this.documentScanCameraScreenTheme = documentScanCameraScreenTheme
            return this
        }

        /**
         * Arguments are passed by position, so their order must match the private constructor's
         * parameter order.
         */
        fun build(): IdentityVerificationTheme = IdentityVerificationTheme(
            mainScreenTheme,
            documentResultsScreenTheme,
            verificationScreenTheme,
            documentScanCameraScreenTheme
        )
    }
}
