/*
 * Keeps the label, edit icon and divider of one editable result row in step with its value and
 * focus. The constructor reads the strings, the validator's rule and the label's starting color
 * once, then sets the first label text and color. The owning view calls onValueUpdated as the text
 * changes, and onFocusObtained and onFocusLost as focus moves.
 */
package com.microblink.identityverification.result.entryview

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.microblink.blinkid.verify.R
import com.microblink.identityverification.manager.config.api.strings.screens.StringsDocumentResultsScreen
import com.microblink.identityverification.result.resultentry.EditableStringResultEntry
import com.microblink.identityverification.util.getThemeColor
import com.microblink.identityverification.util.setImageWithColor
import com.microblink.identityverification.util.setThemeImageWithColor

/**
 * Class responsible for managing the state of the entry view when the values are editable.
 */
class EditableEntryViewManager(
    private val context: Context,
    strings: StringsDocumentResultsScreen,
    private val entry: EditableStringResultEntry,
    private val tvLabel: TextView,
    etValue: EditText,
    private val icEdit: ImageView,
    private val divider: ImageView
) {

    /**
     * True when the entry's validator rejects an empty string; this decides the hint and the
     * prefixed label text.
     */
    private val nonEmptyStringRequired: Boolean

    private val emptyValueLabelPrefix: String

    private val labelTextNormal: String

    private val labelTextColorNormal: Int

    init {
        // Probing with an empty string shows whether emptiness is an error; for NonEmptyValidator,
        // validateValue("") is false, so this becomes true.
        nonEmptyStringRequired = !entry.validator.validateValue("")
        emptyValueLabelPrefix =
            context.getString(strings.invalidEmptyValueLabelPrefix)
        labelTextNormal = context.getString(entry.key.stringResId)
        // Read before any error color is applied, so updateLabelColor can restore the label's
        // original color.
        labelTextColorNormal = tvLabel.currentTextColor

        // The empty-value hint is shown only when an empty value would fail validation.
        if (nonEmptyStringRequired) {
            etValue.setHint(strings.fieldEditingEmptyValueHint)
        }


        icEdit.setThemeImageWithColor(
            R.attr.mbVerifyDocumentResultsIconEditDrawable,
            R.drawable.ic_edit,
            context.getThemeColor(R.attr.mbVerifyDocumentResultsIconEditColor)
        )

        updateLabelText()
        updateLabelColor()
    }

    fun onValueUpdated() {
        updateLabelText()
    }

    /**
     * While focused, the edit icon is hidden and both the divider and the label take the primary
     * color, whether or not the value is valid.
     */
    fun onFocusObtained() {
        icEdit.visibility = View.INVISIBLE
        context.getThemeColor(R.attr.mbVerifyPrimaryColor).apply {
            updateDividerWithColor(this)
            tvLabel.setTextColor(this)
        }
    }

    fun onFocusLost() {
        // Validity is re-checked only here and at construction, so an invalid value is not shown
        // in the error color while it is being edited.
        updateLabelColor()
        icEdit.visibility = View.VISIBLE
        updateDividerWithColor(context.getThemeColor(R.attr.mbVerifyDocumentResultsDividerColor))
    }

    private fun updateLabelColor() {
        if (!entry.validateValue()) {
            tvLabel.setTextColor(context.getThemeColor(R.attr.mbVerifyErrorColor))
        } else {
            tvLabel.setTextColor(labelTextColorNormal)
        }
    }

    /**
     * Updates label text based on current value of the field being viewed by this view controller.
     * If the field being edited requires a non-empty value and is empty, this method sets the label
     * text with the added prefix indicating empty value.
     */
    private fun updateLabelText() {
        // When empty values are allowed, this class never changes the label text after
        // construction.
        if (nonEmptyStringRequired) {
                tvLabel.text = if (entry.currentValue.isEmpty()) {
                    // Joins the prefix and the normal label with a single space, and uses them
                    // only while the current value is empty.
                    String.format("%s %s", emptyValueLabelPrefix, labelTextNormal)
                } else {
                    labelTextNormal
                }
        }
    }

    private fun updateDividerWithColor(color: Int) {
        divider.setImageWithColor(
            R.drawable.lv_list_divider,
            color
        )
    }
}
