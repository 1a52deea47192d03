/*
 * Tracks a text field the user may change: it keeps the initial value, holds the current edit and
 * checks it with a validator. Callers set currentValue, then call toResultFields; validation is
 * not run by toResultFields, so callers check it themselves.
 */
package com.microblink.identityverification.result.resultentry

import android.content.Context
import com.microblink.identityverification.result.api.EditedStringResultField
import com.microblink.identityverification.result.api.InsertedStringResultField
import com.microblink.identityverification.result.api.ResultField
import com.microblink.identityverification.result.api.StringResultField
import com.microblink.identityverification.result.api.config.fields.FieldType
import com.microblink.identityverification.result.api.config.fields.validation.Validator

class EditableStringResultEntry(
    key: FieldType,
    val verificationTag: String,
    val initialValue: String,
    val validator: Validator
) : ResultEntry(key) {

    var currentValue: String = initialValue

    fun validateValue(): Boolean {
        return validator.validateValue(currentValue)
    }

    override fun getValueDisplayString(context: Context): String {
        return currentValue
    }

    /**
     * An empty initial value always yields an inserted field, even if nothing was typed;
     * otherwise, for example, "AB" kept gives a plain field and "AB" changed to "AC" gives an
     * edited field with both values.
     */
    override fun toResultFields(): Array<ResultField> {
        return(arrayOf<ResultField>(
            if (initialValue.isEmpty()) {
                InsertedStringResultField(key, currentValue)
            } else {
                if (currentValue == initialValue) {
                    StringResultField(key, currentValue)
                } else {
                    EditedStringResultField(key, initialValue, currentValue)
                }
            }
        ))
    }
}
