/*
 * License given as a key string; @JvmOverloads lets Java callers omit the licensee.
 */
package com.microblink.identityverification.manager.config.api

class MicroblinkLicenseKey @JvmOverloads constructor(
    val licenseKey: String,
    licensee: String? = null
) : MicroblinkLicense(licensee)
