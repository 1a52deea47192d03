/*
 * Holds a fixed text value under a field key, shown unchanged and emitted as one plain string
 * result field.
 */
package com.microblink.identityverification.result.resultentry

import android.content.Context
import com.microblink.identityverification.result.api.ResultField
import com.microblink.identityverification.result.api.StringResultField
import com.microblink.identityverification.result.api.config.fields.FieldType

class StringResultEntry(
    key: FieldType,
    val value: String
) : ResultEntry(key) {

    override fun getValueDisplayString(context: Context): String {
        return value
    }

    override fun toResultFields(): Array<ResultField> = arrayOf(StringResultField(key, value))
}
