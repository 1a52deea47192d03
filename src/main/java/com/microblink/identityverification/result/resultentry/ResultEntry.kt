package com.microblink.identityverification.result.resultentry

import android.content.Context
import com.microblink.identityverification.result.api.ResultField
import com.microblink.identityverification.result.api.config.fields.FieldType
import com.microblink.identityverification.result.api.config.fields.validation.Validator
import com.microblink.results.date.Date
import java.text.DateFormat

/**
 * One recognized value shown on the results screen and exported as [ResultField]s.
 */
abstract class ResultEntry(val key: FieldType) {

    abstract fun getValueDisplayString(context: Context): String

    abstract fun toResultFields(): Array<ResultField>

    /**
     * Creates the entry type that fits each kind of recognized value.
     */
    internal class Builder {

        /**
         * A null value starts empty, which marks the entry as inserted by the user.
         */
        fun buildEditable(type: FieldType, verificationTag: String, value: String?, validator: Validator): ResultEntry =
            EditableStringResultEntry(type, verificationTag, value ?: "", validator)

        fun build(type: FieldType, value: String): ResultEntry = StringResultEntry(type, value)

        fun build(type: FieldType, value: Boolean): BooleanResultEntry = BooleanResultEntry(type, value)

        fun build(type: FieldType, value: Int, unit: String): ResultEntry = StringResultEntry(type, "$value $unit")

        fun build(type: FieldType, value: Date, dateFormat: DateFormat): DateResultEntry =
            DateResultEntry(type, value.toSimpleDate(), dateFormat)
    }
}
