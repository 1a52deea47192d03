/*
 * Base for each step of a verification run. A step turns itself into a VerificationElement, using
 * an Android Context and the configuration that holds it.
 */
package com.microblink.identityverification.manager.config.api

import android.content.Context
import com.microblink.identityverification.manager.config.verifyelements.VerificationElement

abstract class VerificationStep {

    abstract fun toElement(
        context: Context,
        configuration: IdentityVerificationConfiguration
    ): VerificationElement

}
