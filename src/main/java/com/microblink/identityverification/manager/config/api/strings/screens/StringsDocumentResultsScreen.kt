/*
 * Bundles the Android string resource IDs for the document results screen into one immutable
 * object that can only be made through its Builder. A caller creates a Builder, overrides any
 * texts it wants, and calls build(), which copies every current value into a new instance. Any
 * text that is not overridden keeps the library's own resource. The built object holds only Int
 * IDs and resolves no text itself, so turning an ID into a string is left to whatever reads these
 * properties.
 */
package com.microblink.identityverification.manager.config.api.strings.screens

import androidx.annotation.StringRes
import com.microblink.blinkid.verify.R

/**
 * The constructor is private, so build() is the only way to get an instance. Every property is a
 * read-only Int, which makes an instance fixed once it is built.
 */
@Suppress("ConstructorParameterNaming")
class StringsDocumentResultsScreen private constructor(
    @StringRes val title: Int,
    @StringRes val tooltipEdit: Int,
    @StringRes val tooltipInsert: Int,
    @StringRes val dialogEditingAlertTitleWrongData: Int,
    @StringRes val dialogEditingAlertMessageWrongData: Int,
    @StringRes val dialogEditingAlertTitleMissingData: Int,
    @StringRes val dialogEditingAlertMessageMissingData: Int,
    @StringRes val dialogEditingAlertButton: Int,
    @StringRes val fieldEditingEmptyValueHint: Int,
    @StringRes val btnConfirm: Int,
    @StringRes val btnScanAgain: Int,
    @StringRes val invalidEmptyValueLabelPrefix: Int
) {

    @Suppress("TooManyFunctions")
    class Builder {
        private var title: Int = R.string.mb_verify_title_document_result
        private var tooltipEdit: Int = R.string.mb_verify_result_tooltip_edit
        private var tooltipInsert: Int = R.string.mb_verify_result_tooltip_insert
        /**
         * Wrong data and missing data each have their own title and message. Overriding the title
         * of one pair leaves its message, and the other pair, at their defaults.
         */
        private var dialogEditingAlertTitleWrongData: Int = R.string.mb_verify_dialog_title_wrong_data
        private var dialogEditingAlertMessageWrongData: Int = R.string.mb_verify_dialog_message_wrong_data
        private var dialogEditingAlertTitleMissingData: Int = R.string.mb_verify_dialog_title_missing_data
        private var dialogEditingAlertMessageMissingData: Int = R.string.mb_verify_dialog_message_missing_data
        private var dialogEditingAlertButton: Int = R.string.mb_verify_dialog_btn_ok
        private var fieldEditingEmptyValueHint: Int = R.string.mb_verify_result_entry_hint_empty
        private var btnConfirm: Int = R.string.mb_verify_btn_confirm
        private var btnScanAgain: Int = R.string.mb_verify_btn_scan_again
        private var invalidEmptyValueLabelPrefix: Int = R.string.mb_verify_results_edit_enter

        /**
         * Each setter overwrites just its own field and returns this same Builder through apply,
         * so calls can be chained. If a setter is called twice, for example title(a) and then
         * title(b), build() uses b.
         */
        fun title(@StringRes title: Int) =
            apply { this.title = title }

        fun tooltipEdit(@StringRes tooltipEdit: Int) =
            apply { this.tooltipEdit = tooltipEdit }

        fun tooltipInsert(@StringRes tooltipInsert: Int) =
            apply { this.tooltipInsert = tooltipInsert }

        fun dialogEditingAlertTitleWrongData(@StringRes dialogEditingAlertTitleWrongData: Int) =
            apply { this.dialogEditingAlertTitleWrongData = dialogEditingAlertTitleWrongData }

        fun dialogEditingAlertMessageWrongData(@StringRes dialogEditingAlertMessageWrongData: Int) =
            apply { this.dialogEditingAlertMessageWrongData = dialogEditingAlertMessageWrongData }

        fun dialogEditingAlertTitleMissingData(@StringRes dialogEditingAlertTitleMissingData: Int) =
            apply { this.dialogEditingAlertTitleMissingData = dialogEditingAlertTitleMissingData }

        fun dialogEditingAlertMessageMissingData(@StringRes dialogEditingAlertMessageMissingData: Int) =
            apply { this.dialogEditingAlertMessageMissingData = dialogEditingAlertMessageMissingData }

        fun dialogEditingAlertButton(@StringRes dialogEditingAlertButton: Int) =
            apply { this.dialogEditingAlertButton = dialogEditingAlertButton }

        fun fieldEditingEmptyValueHint(@StringRes fieldEditingEmptyValueHint: Int) =
            apply { this.fieldEditingEmptyValueHint = fieldEditingEmptyValueHint }

        fun btnConfirm(@StringRes btnConfirm: Int) =
            apply { this.btnConfirm = btnConfirm }

        fun btnScanAgain(@StringRes btnScanAgain: Int) =
            apply { this.btnScanAgain = btnScanAgain }

        fun invalidEmptyValueLabelPrefix(@StringRes invalidEmptyValueLabelPrefix: Int) =
            apply { this.invalidEmptyValueLabelPrefix = invalidEmptyValueLabelPrefix }

        /**
         * Passing arguments by name keeps this call right even if the constructor parameters are
         * reordered. Each call makes a new instance from the current field values. Setters called
         * afterwards change later builds but never an instance already built.
         */
        fun build() =
            StringsDocumentResultsScreen(
                title = title,
                tooltipEdit = tooltipEdit,
                tooltipInsert = tooltipInsert,
                dialogEditingAlertTitleWrongData = dialogEditingAlertTitleWrongData,
                dialogEditingAlertMessageWrongData = dialogEditingAlertMessageWrongData,
                dialogEditingAlertTitleMissingData = dialogEditingAlertTitleMissingData,
                dialogEditingAlertMessageMissingData = dialogEditingAlertMessageMissingData,
                dialogEditingAlertButton = dialogEditingAlertButton,
                fieldEditingEmptyValueHint = fieldEditingEmptyValueHint,
                btnConfirm = btnConfirm,
                btnScanAgain = btnScanAgain,
                invalidEmptyValueLabelPrefix = invalidEmptyValueLabelPrefix
            )
    }
}
