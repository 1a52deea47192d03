/*
 * Modifiable DOCUMENT_NUMBER field; by default it carries Validators.NonEmptyValidator with insert
 * and edit off.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldDocumentNumber(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.DOCUMENT_NUMBER, modificationConfig)
