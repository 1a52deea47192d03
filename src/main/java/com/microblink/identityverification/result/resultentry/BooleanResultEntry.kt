/*
 * Wraps a yes/no value under a field key, shown as a localized label and emitted as a single
 * boolean result field.
 */
package com.microblink.identityverification.result.resultentry

import android.content.Context
import com.microblink.blinkid.verify.R
import com.microblink.identityverification.result.api.BooleanResultField
import com.microblink.identityverification.result.api.ResultField
import com.microblink.identityverification.result.api.config.fields.FieldType

class BooleanResultEntry(
    key: FieldType,
    val value: Boolean
) : ResultEntry(key) {

    /**
     * The value selects one of two string resources, so the wording follows the app's current
     * locale.
     */
    override fun getValueDisplayString(context: Context): String {
        return if (value) context.getString(R.string.mb_verify_bool_true) else context.getString(
            R.string.mb_verify_bool_false
        )
    }

    override fun toResultFields(): Array<ResultField> = arrayOf(BooleanResultField(key, value))
}
