/*
 * Turns the public verification configuration into the internal settings that drive the flow. The
 * extension function converts each configured step into an element by calling that step's
 * toElement with the context and the whole configuration. It then copies the remaining settings,
 * listeners, theme, strings and screenshot flag into VerificationFlowConfiguration.
 */
package com.microblink.identityverification.manager.config

import android.content.Context

import com.microblink.identityverification.manager.config.api.IdentityVerificationConfiguration
import com.microblink.identityverification.manager.config.api.VerificationFinishListener
import com.microblink.identityverification.manager.config.api.VerificationLockedCloseButtonClickListener
import com.microblink.identityverification.manager.config.api.service.VerificationServiceSettings
import com.microblink.identityverification.manager.config.api.strings.IdentityVerificationStrings
import com.microblink.identityverification.manager.config.api.theme.IdentityVerificationTheme
import com.microblink.identityverification.manager.config.verifyelements.VerificationElement

/**
 * Holds the elements in the same order as the configured verification steps.
 */
internal class VerificationFlowConfiguration(
    val verificationServiceSettings: VerificationServiceSettings,
    val scanElements: Array<VerificationElement>,
    val verificationFinishListener: VerificationFinishListener,
    val verificationLockedCloseButtonClickListener: VerificationLockedCloseButtonClickListener?,
    val themeIdentity: IdentityVerificationTheme,
    val strings: IdentityVerificationStrings,
    val areScreenshotsDisabled: Boolean
)

internal fun IdentityVerificationConfiguration.toVerificationFlowConfiguration(
    context: Context
): VerificationFlowConfiguration {
    /**
     * map keeps the step order, and an empty step list gives an empty array. Each step receives
     * the whole configuration, so it can read shared settings.
     */
    val elementsList = verificationSteps
        .map { verificationStep ->
            verificationStep.toElement(context, this)
        }
    /**
     * Apart from the elements, every value is copied as is, with theme stored under the name
     * themeIdentity.
     */
    return VerificationFlowConfiguration(
        verificationServiceSettings = verificationServiceSettings,
        scanElements = elementsList.toTypedArray(),
        verificationFinishListener = verificationFinishListener,
        verificationLockedCloseButtonClickListener = verificationLockedCloseButtonClickListener,
        themeIdentity = theme,
        strings = strings,
        areScreenshotsDisabled = areScreenshotsDisabled
    )
}
