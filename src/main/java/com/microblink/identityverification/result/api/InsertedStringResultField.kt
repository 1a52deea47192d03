/*
 * Holds a single inserted string for a FieldType as one ResultField variant.
 */
package com.microblink.identityverification.result.api

import com.microblink.identityverification.result.api.config.fields.FieldType

data class InsertedStringResultField(
    override val type: FieldType,
    val insertedValue: String
) : ResultField()
