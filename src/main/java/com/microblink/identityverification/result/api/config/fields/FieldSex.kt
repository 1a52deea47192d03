/*
 * Modifiable SEX field, configured through an optional ModificationConfig parameter.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldSex(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.SEX, modificationConfig)
