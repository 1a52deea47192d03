/*
 * Modifiable DOCUMENT_ADDITIONAL_NUMBER field whose config, when omitted, is the single shared
 * defaultModificationConfig object.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldDocumentAdditionalNumber(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.DOCUMENT_ADDITIONAL_NUMBER, modificationConfig)
