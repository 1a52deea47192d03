package com.microblink.identityverification.result

import com.microblink.blinkid.verify.R
import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo
import com.microblink.entities.recognizers.blinkid.generic.imageanalysis.ImageAnalysisResult
import com.microblink.identityverification.result.api.DocumentResult
import com.microblink.identityverification.result.api.config.fields.DocumentField
import com.microblink.identityverification.result.api.config.fields.FieldType
import com.microblink.identityverification.result.api.config.fields.ModifiableDocumentField
import com.microblink.identityverification.result.resultentry.CombinedResultEntry
import com.microblink.identityverification.result.resultentry.DateResultEntry
import com.microblink.identityverification.result.resultentry.EditableStringResultEntry
import com.microblink.identityverification.result.resultentry.ResultEntry
import com.microblink.image.Image
import com.microblink.results.date.DateResult
import java.text.DateFormat

class RecognitionResult private constructor(
    val resultEntries: List<ResultEntry>,
    private val hiddenResultEntries: List<ResultEntry>,
    val frontSideDocumentImage: Image? = null,
    val backSideDocumentImage: Image? = null,
    val faceImage: Image? = null,
    val signatureImage: Image? = null,
    val documentClassInfo: ClassInfo? = null,
    val frontSideImageAnalysisResult: ImageAnalysisResult? = null,
    val backSideImageAnalysisResult: ImageAnalysisResult? = null
) {

    /**
     * Rebuilt on every access and keyed by each visible entry's key; hidden entries are absent,
     * and if two entries share a key, associateBy keeps the later one.
     */
    internal val resultEntriesAsMap: Map<FieldType, ResultEntry>
        get() {
            return resultEntries.associateBy { it.key }
        }

    fun toDocumentResult(): DocumentResult {
        // Each entry can expand into several result fields. Visible fields come first, followed by
        // hidden ones, so the order in the DocumentResult follows the order in which the builder
        // added them.
        val resultFields =
            resultEntries.flatMap { it.toResultFields().asIterable() } + hiddenResultEntries.flatMap { it.toResultFields().asIterable() }
        return DocumentResult(
            resultFields = resultFields,
            faceImage = faceImage?.convertToBitmap(),
            frontSideDocumentImage = frontSideDocumentImage?.convertToBitmap(),
            backSideDocumentImage = backSideDocumentImage?.convertToBitmap(),
            signatureImage = signatureImage?.convertToBitmap(),
            documentClassInfo = documentClassInfo,
            frontImageAnalysisResult = frontSideImageAnalysisResult,
            backImageAnalysisResult = backSideImageAnalysisResult
        )
    }

    /**
     * Only visible EditableStringResultEntry instances are checked, and any other entry type
     * counts as valid. A failed entry with an empty value ends the scan at once. For example, an
     * invalid non-empty entry followed by an invalid empty one yields MISSING_DATA, not
     * INCORRECT_DATA.
     */
    internal fun checkState(): ElementResultState {
        var hasEditableValueInvalid = false
        for (resultEntry in resultEntries) {
            if (resultEntry is EditableStringResultEntry) {
                // if validation fails
                if (!resultEntry.validateValue()) {
                    if (resultEntry.currentValue.isEmpty()) {
                        // if value is empty then return MissingData status directly
                        return ElementResultState.MISSING_DATA
                    } else {
                        // otherwise just mark IncorrectData boolean and continue working with other entries.
                        hasEditableValueInvalid = true
                    }
                }
            }
        }

        // Reached only when no failing editable entry was empty. Any non-empty failure gives
        // INCORRECT_DATA, and no failures give VALID, which includes the case of an empty entry
        // list.
        return if (hasEditableValueInvalid) {
            ElementResultState.INCORRECT_DATA
        } else {
            ElementResultState.VALID
        }
    }


    /**
     * All entries are created by entryBuilder, and this class only decides which kind of entry to
     * request and which list it joins.
     */
    class Builder internal constructor(private val entryBuilder: ResultEntry.Builder) {

        private var frontSideDocumentImage: Image? = null
        private var backSideDocumentImage: Image? = null
        private var faceImage: Image? = null
        private var signatureImage: Image? = null
        private var classInfo: ClassInfo? = null
        private var frontImageAnalysisResult: ImageAnalysisResult? = null
        private var backImageAnalysisResult: ImageAnalysisResult? = null

        /**
         * Visible entries in insertion order; this list becomes resultEntries on the built result.
         */
        private val resultEntries = mutableListOf<ResultEntry>()
        private val hiddenResultEntries = mutableListOf<ResultEntry>()

        fun frontSideDocumentImage(image: Image?): Builder {
            this.frontSideDocumentImage = image
            return this
        }

        fun frontSideImageAnalysisResult(imageAnalysisResult: ImageAnalysisResult): Builder {
            this.frontImageAnalysisResult = imageAnalysisResult
            return this
        }

        fun backSideImageAnalysisResult(imageAnalysisResult: ImageAnalysisResult): Builder {
            this.backImageAnalysisResult = imageAnalysisResult
            return this
        }

        fun backSideDocumentImage(image: Image?): Builder {
            this.backSideDocumentImage = image
            return this
        }

        fun faceImage(image: Image?): Builder {
            this.faceImage = image
            return this
        }

        fun signatureImage(image: Image?): Builder {
            this.signatureImage = image
            return this
        }

        fun classInfo(classInfo: ClassInfo?): Builder {
            this.classInfo = classInfo
            return this
        }

        /**
         * Chooses among an editable entry, a plain entry or no entry at all. A hidden field always
         * takes the outer else branch, even when it is a ModifiableDocumentField, so it is never
         * editable. For example, a visible modifiable field with value null and insertable set
         * gets an editable entry so the value can be typed in, but with insertable unset it is
         * dropped.
         */
        fun add(
            key: DocumentField,
            verificationTag: String,
            value: String?,
            hidden: Boolean
        ): Builder {

            val entry: ResultEntry? =
                if (key is ModifiableDocumentField && !hidden) {
                    val modificationConfig = key.modificationConfig
                    if (!value.isNullOrEmpty()) {
                        // value is not null or empty
                        if (modificationConfig.editable) {
                            // making value editable because the user requested that
                            entryBuilder.buildEditable(
                                key.type,
                                verificationTag,
                                value,
                                modificationConfig.validator
                            )
                        } else {
                            // not editable
                            entryBuilder.build(key.type, value)
                        }
                    } else {
                        // An insertable field receives an editable entry even when value is null
                        // or empty, and the editable-or-not flag has no effect here.
                        if (modificationConfig.insertable) {
                            // value is empty and user wants to be able to insert it manually
                            entryBuilder.buildEditable(
                                key.type,
                                verificationTag,
                                value,
                                modificationConfig.validator
                            )
                        } else {
                            // either the CurrentValue is empty and it is not insertable
                            null
                        }
                    }
                } else {
                    // Used for non-modifiable keys and for all hidden keys. Null or empty values
                    // produce no entry.
                    if (!value.isNullOrEmpty()) {
                        // value is not null or empty and it can not be modified at all
                        entryBuilder.build(key.type, value)
                    } else {
                        // if the value is null or empty and user it not allowed to insert it then just don't create the resultEntry
                        null
                    }
                }

            entry?.let {
                addEntry(entry, hidden)
            }
            return this
        }

        /**
         * A Boolean value always produces an entry, because there is no null or empty case.
         */
        fun add(key: DocumentField, value: Boolean, hidden: Boolean): Builder {
            addEntry(entryBuilder.build(key.type, value), hidden)
            return this
        }

        /**
         * The unit is passed along with the number to entryBuilder, and an entry is always added.
         */
        fun add(key: DocumentField, value: Int, unit: String, hidden: Boolean): Builder {
            addEntry(entryBuilder.build(key.type, value, unit), hidden)
            return this
        }

        fun add(
            key: DocumentField,
            value: DateResult?,
            dateFormat: DateFormat,
            hidden: Boolean
        ): Builder {
            // Nothing is added when the DateResult is null or carries no date.
            val valueDate = value?.date
            if (valueDate != null) {
                addEntry(entryBuilder.build(key.type, valueDate, dateFormat), hidden)
            }
            return this
        }

        /**
         * Always builds a DATE_OF_EXPIRY_PERMANENT entry, but that entry is never added on its
         * own. It can only appear nested inside the combined DATE_OF_EXPIRY entry.
         */
        fun addDateOfExpiry(
            dateOfExpiry: DateResult?,
            dateFormat: DateFormat,
            dateOfExpiryPermanent: Boolean,
            hidden: Boolean
        ): Builder {
            val valueDate = dateOfExpiry?.date

            val dateOfExpiryPermanentResultEntry =
                entryBuilder.build(FieldType.DATE_OF_EXPIRY_PERMANENT, dateOfExpiryPermanent)

            // When the date is permanent, any date value is ignored and the display text comes
            // from the mb_verify_permanent string resource.
            val dateOfExpiryResultEntry: CombinedResultEntry? = if (dateOfExpiryPermanent) {
                CombinedResultEntry(
                    FieldType.DATE_OF_EXPIRY,
                    dateOfExpiryPermanentResultEntry
                ) {
                    it.getString(R.string.mb_verify_permanent)
                }
            } else {
                // When the date is not permanent and there is no date, no expiry entry is added at
                // all, so the false permanent flag is also lost.
                if (valueDate != null) {
                    val dateEntry: DateResultEntry =
                        entryBuilder.build(FieldType.DATE_OF_EXPIRY, valueDate, dateFormat)

                    // Wraps both the date entry and the permanent-flag entry, but its display text
                    // comes only from the date entry.
                    CombinedResultEntry(
                        FieldType.DATE_OF_EXPIRY,
                        dateEntry,
                        dateOfExpiryPermanentResultEntry
                    ) {
                        dateEntry.getValueDisplayString(it)
                    }
                } else {
                    null
                }
            }

            dateOfExpiryResultEntry?.let {
                addEntry(it, hidden)
            }
            return this
        }

        /**
         * The single point where the hidden flag decides the target list, and every add overload
         * goes through here.
         */
        private fun addEntry(entry: ResultEntry, isHidden: Boolean) {
            if (isHidden) {
                hiddenResultEntries.add(entry)
            } else {
                resultEntries.add(entry)
            }
        }

        /**
         * Passes the builder's own lists straight to the constructor, and images or analysis
         * results that were never set stay null.
         */
        fun build(): RecognitionResult {
            return RecognitionResult(
                resultEntries,
                hiddenResultEntries,
                frontSideDocumentImage,
                backSideDocumentImage,
                faceImage,
                signatureImage,
                classInfo,
                frontImageAnalysisResult,
                backImageAnalysisResult
            )
        }
    }

}
