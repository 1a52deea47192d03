/*
 * Groups the string settings for the main, document results and verification screens into one
 * object, which can only be created through its Builder. Each Builder setter is optional and
 * overrides one screen's strings. At build, every unset screen is filled with the result of that
 * screen's own Builder().build(), so none of the three properties is ever null, even when no
 * setter was called.
 */
package com.microblink.identityverification.manager.config.api.strings

import com.microblink.identityverification.manager.config.api.strings.screens.StringsDocumentResultsScreen
import com.microblink.identityverification.manager.config.api.strings.screens.StringsMainScreen
import com.microblink.identityverification.manager.config.api.strings.screens.StringsVerificationScreen

class IdentityVerificationStrings private constructor(
    val stringsMainScreen: StringsMainScreen,
    val stringsDocumentResultsScreen: StringsDocumentResultsScreen,
    val stringsVerificationScreen: StringsVerificationScreen
) {
    class Builder {
        /**
         * Null here means "not set by the caller"; build replaces it with a default rather than
         * passing null on.
         */
        private var stringsMainScreen : StringsMainScreen? = null
        private var stringsDocumentResultsScreen : StringsDocumentResultsScreen? = null
        private var stringsVerificationScreen : StringsVerificationScreen? = null

        fun stringsMainScreen(stringsMainScreen: StringsMainScreen) = apply {
            this.stringsMainScreen = stringsMainScreen
        }

        fun stringsDocumentResultsScreen(stringsDocumentResultsScreen: StringsDocumentResultsScreen) = apply {
            this.stringsDocumentResultsScreen = stringsDocumentResultsScreen
        }

        fun stringsVerificationScreen(stringsVerificationScreen: StringsVerificationScreen) = apply {
            this.stringsVerificationScreen = stringsVerificationScreen
        }

        /**
         * Each fallback is a fresh default instance created per build call, so two builds share no
         * default screen object.
         */
        fun build() =
            IdentityVerificationStrings(
                stringsMainScreen ?: StringsMainScreen.Builder().build(),
                stringsDocumentResultsScreen ?: StringsDocumentResultsScreen.Builder().build(),
                stringsVerificationScreen ?: StringsVerificationScreen.Builder().build())
    }
}
