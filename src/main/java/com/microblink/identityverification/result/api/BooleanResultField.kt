/*
 * Pairs a FieldType with a Boolean value as one ResultField variant.
 */
package com.microblink.identityverification.result.api

import com.microblink.identityverification.result.api.config.fields.FieldType

data class BooleanResultField(
    override val type: FieldType,
    val value: Boolean
) : ResultField()
