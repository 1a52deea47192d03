/*
 * Modifiable PLACE_OF_BIRTH field, unlike DATE_OF_BIRTH, which is a plain DocumentField.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldPlaceOfBirth(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.PLACE_OF_BIRTH, modificationConfig)
