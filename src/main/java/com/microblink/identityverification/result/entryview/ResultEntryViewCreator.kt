/*
 * Turns each result entry into an inflated row: the label comes from the entry key and the value
 * text from the entry's display string. Rows for an EditableStringResultEntry get an
 * EditableEntryViewManager plus text and focus listeners, which write edits back into the entry
 * and report each one through EntryEditListener. Every other entry gets a value field that can be
 * neither typed into nor focused, no edit icon and a tinted divider.
 */
package com.microblink.identityverification.result.entryview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.microblink.blinkid.verify.R
import com.microblink.identityverification.manager.config.api.strings.screens.StringsDocumentResultsScreen
import com.microblink.identityverification.result.resultentry.EditableStringResultEntry
import com.microblink.identityverification.result.resultentry.ResultEntry
import com.microblink.identityverification.util.getThemeColor
import com.microblink.identityverification.util.setImageWithColor

/**
 * Builds one row of the results list per [ResultEntry]. Editable entries are driven by an
 * [EditableEntryViewManager]; all other entries are shown read-only.
 */
class ResultEntryViewCreator(
    private val resultsContext: Context,
    private val entryEditListener: EntryEditListener,
    private val strings: StringsDocumentResultsScreen
) {

    /**
     * Called once per text change in an editable row, after the entry's currentValue and the row's
     * look have already been updated.
     */
    interface EntryEditListener {
        fun onEntryEdited()
    }

    /**
     * The row is inflated against [parent] without attaching it; the caller adds it.
     */
    fun createViewForResultEntry(parent: ViewGroup, resultEntry: ResultEntry): View {
        val view = LayoutInflater.from(resultsContext).inflate(R.layout.result_entry, parent, false)
        val tvLabel = view.findViewById<TextView>(R.id.tvEntryLabel)
        val etValue = view.findViewById<EditText>(R.id.etEntryValue)
        val icEdit = view.findViewById<ImageView>(R.id.ivEntryEdit)
        val divider = view.findViewById<ImageView>(R.id.ivEntryDivider)

        tvLabel.text = resultsContext.getString(resultEntry.key.stringResId)
        etValue.setText(resultEntry.getValueDisplayString(resultsContext))

        if (resultEntry is EditableStringResultEntry) {
            val manager = EditableEntryViewManager(resultsContext, strings, resultEntry, tvLabel, etValue, icEdit, divider)
            etValue.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // The entry is updated first so that the manager and the listener both see the
                    // new text; a null Editable is stored as an empty string.
                    resultEntry.currentValue = s?.toString() ?: ""
                    manager.onValueUpdated()
                    entryEditListener.onEntryEdited()
                }
            })
            etValue.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) manager.onFocusObtained() else manager.onFocusLost()
            }
            // Draws the row in its unfocused state straight away, since the focus listener only
            // fires on a later focus change.
            manager.onFocusLost()
        } else {
            // Dropping the key listener and focusability keeps the keyboard away from the text
            // while it stays visible.
            etValue.keyListener = null
            etValue.isFocusable = false
            icEdit.visibility = View.GONE
            divider.setImageWithColor(
                R.drawable.lv_list_divider,
                resultsContext.getThemeColor(R.attr.mbVerifyDocumentResultsDividerColor)
            )
        }
        return view
    }
}
