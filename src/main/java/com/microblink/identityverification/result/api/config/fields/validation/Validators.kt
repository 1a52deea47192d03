/*
 * Holds a shared validator that rejects empty and whitespace-only strings, exposed to Java as a
 * static field.
 */
package com.microblink.identityverification.result.api.config.fields.validation

object Validators {
    @JvmField
    val NonEmptyValidator: Validator = object : Validator {
        override fun validateValue(value: String): Boolean {
            return value.isNotBlank()
        }
    }
}
