/*
 * Plain DocumentField for DATE_OF_BIRTH; it carries no ModificationConfig at all.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldDateOfBirth : DocumentField(FieldType.DATE_OF_BIRTH)
