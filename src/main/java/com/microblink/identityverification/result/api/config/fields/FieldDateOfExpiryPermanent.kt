/*
 * DATE_OF_EXPIRY_PERMANENT field; like the other date fields, it has no ModificationConfig.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldDateOfExpiryPermanent : DocumentField(FieldType.DATE_OF_EXPIRY_PERMANENT)
