/*
 * License given by file path; @JvmOverloads lets Java callers omit the licensee.
 */
package com.microblink.identityverification.manager.config.api

class MicroblinkLicenseFile @JvmOverloads constructor(
    val licenseFilePath: String,
    licensee: String? = null
) : MicroblinkLicense(licensee)
