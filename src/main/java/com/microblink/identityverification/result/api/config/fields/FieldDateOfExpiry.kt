/*
 * Fixed DATE_OF_EXPIRY field: a plain DocumentField without any ModificationConfig.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldDateOfExpiry : DocumentField(FieldType.DATE_OF_EXPIRY)
