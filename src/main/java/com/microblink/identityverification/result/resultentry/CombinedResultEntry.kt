/*
 * Groups several entries under one key: the caller's lambda builds the display text, and output
 * gathers the result fields of the wrapped entries.
 */
package com.microblink.identityverification.result.resultentry

import android.content.Context
import com.microblink.identityverification.result.api.ResultField
import com.microblink.identityverification.result.api.config.fields.FieldType

class CombinedResultEntry(
    key: FieldType,
    private vararg val resultEntries: ResultEntry,
    val combinedDisplayString: (context: Context) -> String
) : ResultEntry(key) {

    override fun getValueDisplayString(context: Context): String {
        return combinedDisplayString.invoke(context)
    }

    /**
     * Fields come back in the order the entries were passed and may themselves be combined; no
     * entries yields an empty array, and this entry's own key is never emitted.
     */
    override fun toResultFields(): Array<ResultField> {
        val resultFields = ArrayList<ResultField>()
        for (entry in resultEntries) {
            resultFields.addAll(entry.toResultFields())
        }
        return resultFields.toTypedArray()
    }
}
