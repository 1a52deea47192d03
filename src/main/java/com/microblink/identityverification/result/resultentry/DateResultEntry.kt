/*
 * Holds a date under a field key, formatted for display with the supplied DateFormat and emitted
 * as one date result field.
 */
package com.microblink.identityverification.result.resultentry

import android.content.Context
import com.microblink.identityverification.result.api.DateResultField
import com.microblink.identityverification.result.api.ResultField
import com.microblink.identityverification.result.api.SimpleDate
import com.microblink.identityverification.result.api.config.fields.FieldType
import java.text.DateFormat

class DateResultEntry(
    key: FieldType,
    val value: SimpleDate,
    private val dateFormat: DateFormat
) : ResultEntry(key) {

    /**
     * Only the display text depends on the injected format; the emitted field carries the raw date
     * value.
     */
    override fun getValueDisplayString(context: Context): String {
        return value.toDisplayString(context, dateFormat)
    }

    override fun toResultFields(): Array<ResultField> = arrayOf(DateResultField(key, value))
}
