/*
 * Sealed base for the license forms, holding an optional licensee and a trial-warning flag that
 * starts true.
 */
package com.microblink.identityverification.manager.config.api

sealed class MicroblinkLicense(val licensee: String?) {

    var showTrialLicenseKeyWarning: Boolean = true

}
