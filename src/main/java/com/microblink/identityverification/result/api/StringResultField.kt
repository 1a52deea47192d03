/*
 * Holds a plain string value for a FieldType as a ResultField variant.
 */
package com.microblink.identityverification.result.api

import com.microblink.identityverification.result.api.config.fields.FieldType

data class StringResultField(
    override val type: FieldType,
    val value: String
) : ResultField()
