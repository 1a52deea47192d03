/*
 * Holds two strings for one FieldType, the initial value and the edited value, as a ResultField
 * variant.
 */
package com.microblink.identityverification.result.api

import com.microblink.identityverification.result.api.config.fields.FieldType

data class EditedStringResultField(
    override val type: FieldType,
    val initialValue: String,
    val editedValue: String
) : ResultField()
