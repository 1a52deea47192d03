/*
 * Bundles the license, service settings, ordered verification steps, finish listener, date format,
 * theme, strings and a screenshot flag into one object with read-only properties, which only the
 * nested Builder can create. The Builder takes the license and finish listener up front and holds
 * defaults for everything else. Each setter returns the Builder itself, so calls can be chained.
 * build() then assembles the result: it fails if steps were never given, and it fills in a missing
 * theme or strings from their own builders.
 */
package com.microblink.identityverification.manager.config.api

import com.microblink.identityverification.manager.config.api.service.VerificationServiceSettings
import com.microblink.identityverification.manager.config.api.strings.IdentityVerificationStrings
import com.microblink.identityverification.manager.config.api.theme.IdentityVerificationTheme
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The constructor is private, so every instance passes through Builder.build() and gets its
 * required steps check and defaults.
 */
class IdentityVerificationConfiguration private constructor(
    val microblinkLicense: MicroblinkLicense,
    val verificationServiceSettings: VerificationServiceSettings,
    val verificationSteps: Array<VerificationStep>,
    val verificationFinishListener: VerificationFinishListener,
    val verificationLockedCloseButtonClickListener: VerificationLockedCloseButtonClickListener?,
    val dateFormat: DateFormat,
    val theme: IdentityVerificationTheme,
    val strings: IdentityVerificationStrings,
    val areScreenshotsDisabled: Boolean
) {

    class Builder(
        private val license: MicroblinkLicense,
        private val verificationFinishListener: VerificationFinishListener
    ) {

        /**
         * Defaults to settings built from a fixed service address, created once per Builder;
         * verificationServiceSettings() replaces it.
         */
        private var verificationServiceSettings =
            VerificationServiceSettings.Builder(
                "https://verification-service.example/verification"
            ).build()

        /**
         * Null means the steps were never set, and build() treats that as an error rather than
         * falling back to a default.
         */
        private var verificationSteps: Array<VerificationStep>? = null

        private var verificationLockedCloseButtonClickListener: VerificationLockedCloseButtonClickListener? =
            null

        /**
         * The pattern is bound to the device locale at the moment the Builder is created, not when
         * build() runs.
         */
        private var dateFormat: DateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

        private var theme: IdentityVerificationTheme? = null

        private var strings: IdentityVerificationStrings? = null

        private var areScreenshotsDisabled: Boolean = false

        fun verificationServiceSettings(verificationServiceSettings: VerificationServiceSettings) =
            apply {
                this.verificationServiceSettings = verificationServiceSettings
            }

        fun dateFormat(dateFormat: DateFormat) = apply {
            this.dateFormat = dateFormat
        }

        fun verificationSteps(
            documentScanStep: DocumentScanStep,
            livenessCheckStep: LivenessStep
        ) = apply {
            // The order is fixed as document scan first, then liveness; calling this again
            // replaces both steps.
            this.verificationSteps = arrayOf(documentScanStep, livenessCheckStep)
        }

        @Deprecated("")
        fun verificationLockedCloseButtonClickListener(
            verificationLockedCloseButtonClickListener: VerificationLockedCloseButtonClickListener
        ) = apply {
            this.verificationLockedCloseButtonClickListener =
                verificationLockedCloseButtonClickListener
        }

        fun theme(theme: IdentityVerificationTheme) = apply {
            this.theme = theme
        }

        fun strings(strings: IdentityVerificationStrings) = apply {
            this.strings = strings
        }

        fun disableScreenshots(disable: Boolean) = apply {
            this.areScreenshotsDisabled = disable
        }

        /**
         * Throws IllegalArgumentException when verificationSteps() was never called. A missing
         * theme or strings gets a new default from its Builder on each build() call, so two builds
         * do not share those defaults.
         */
        fun build() = IdentityVerificationConfiguration(
            microblinkLicense = license,
            verificationServiceSettings = verificationServiceSettings,
            verificationSteps = verificationSteps
                ?: throw IllegalArgumentException("You have to set verification steps!"),
            verificationFinishListener = verificationFinishListener,
            verificationLockedCloseButtonClickListener = verificationLockedCloseButtonClickListener,
            dateFormat = dateFormat,
            theme = theme ?: IdentityVerificationTheme.Builder()
                .build(),
            strings = strings ?: IdentityVerificationStrings.Builder()
                .build(),
            areScreenshotsDisabled = areScreenshotsDisabled
        )
    }

}
