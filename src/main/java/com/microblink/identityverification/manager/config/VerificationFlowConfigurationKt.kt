@file:JvmName("VerificationFlowConfigurationKt")

package com.microblink.identityverification.manager.config

import android.content.Context

import com.microblink.identityverification.manager.config.api.IdentityVerificationConfiguration

internal fun IdentityVerificationConfiguration.toVerificationFlowConfiguration(
    context: Context
): VerificationFlowConfiguration {
    // Steps are converted in order, so element i comes from step i. An empty step list gives an
    // empty scanElements array. Each step gets this configuration so it can look up its own
    // position.
    val elementsList = verificationSteps
        .map { verificationStep ->
            verificationStep.toElement(context, this)
        }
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
