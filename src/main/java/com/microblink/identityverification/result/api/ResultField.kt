/*
 * Sealed base of the result field variants, each of which supplies its FieldType;
 * getResultFieldsAsMap keys fields by it, and a later field with a duplicate type replaces an
 * earlier one.
 */
package com.microblink.identityverification.result.api

import com.microblink.identityverification.result.api.config.fields.FieldType

sealed class ResultField {
    abstract val type: FieldType
}
