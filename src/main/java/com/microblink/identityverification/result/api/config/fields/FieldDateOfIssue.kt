/*
 * DATE_OF_ISSUE as a plain DocumentField, with no insert, edit or validator settings.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldDateOfIssue : DocumentField(FieldType.DATE_OF_ISSUE)
