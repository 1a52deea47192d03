/*
 * Holds a SimpleDate for a FieldType as the date variant of ResultField.
 */
package com.microblink.identityverification.result.api

import com.microblink.identityverification.result.api.config.fields.FieldType

data class DateResultField(
    override val type: FieldType,
    val date: SimpleDate
) : ResultField()
