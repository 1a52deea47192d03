package com.microblink.identityverification.manager.config

import com.microblink.identityverification.manager.config.api.VerificationFinishListener
import com.microblink.identityverification.manager.config.api.VerificationLockedCloseButtonClickListener
import com.microblink.identityverification.manager.config.api.service.VerificationServiceSettings
import com.microblink.identityverification.manager.config.api.strings.IdentityVerificationStrings
import com.microblink.identityverification.manager.config.api.theme.IdentityVerificationTheme
import com.microblink.identityverification.manager.config.verifyelements.VerificationElement

/**
 * Holds the public configuration with its steps already converted to elements. scanElements
 * follows the order of verificationSteps. Only verificationLockedCloseButtonClickListener may be
 * null.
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
