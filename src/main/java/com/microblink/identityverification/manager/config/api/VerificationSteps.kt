/*
 * Defines the module-internal default set of document fields as a single top-level array that is
 * built once.
 */
package com.microblink.identityverification.manager.config.api

import com.microblink.identityverification.result.api.config.fields.DocumentField
import com.microblink.identityverification.result.api.config.fields.FieldAddress
import com.microblink.identityverification.result.api.config.fields.FieldDateOfBirth
import com.microblink.identityverification.result.api.config.fields.FieldDateOfExpiry
import com.microblink.identityverification.result.api.config.fields.FieldDateOfIssue
import com.microblink.identityverification.result.api.config.fields.FieldDocumentNumber
import com.microblink.identityverification.result.api.config.fields.FieldFirstName
import com.microblink.identityverification.result.api.config.fields.FieldFullName
import com.microblink.identityverification.result.api.config.fields.FieldLastName
import com.microblink.identityverification.result.api.config.fields.FieldLocalizedName
import com.microblink.identityverification.result.api.config.fields.FieldPersonalIdNumber
import com.microblink.identityverification.result.api.config.fields.FieldSex

/**
 * Holds eleven new field instances in a fixed order: four name fields, sex, address, birth and
 * expiry dates, document number, personal ID number and, last, issue date. It is an array shared
 * by the whole module, so any code that writes into it changes what every later reader sees.
 */
internal val DEFAULT_DOCUMENT_FIELDS = arrayOf<DocumentField>(
    FieldFirstName(),
    FieldLastName(),
    FieldFullName(),
    FieldLocalizedName(),
    FieldSex(),
    FieldAddress(),
    FieldDateOfBirth(),
    FieldDateOfExpiry(),
    FieldDocumentNumber(),
    FieldPersonalIdNumber(),
    FieldDateOfIssue()
)
