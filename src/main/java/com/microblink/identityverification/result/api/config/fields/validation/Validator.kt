/*
 * Declares a single check that reports whether a string value is acceptable.
 */
package com.microblink.identityverification.result.api.config.fields.validation

/**
 * Validates string values.
 */
interface Validator {

    fun validateValue(value: String): Boolean
}
