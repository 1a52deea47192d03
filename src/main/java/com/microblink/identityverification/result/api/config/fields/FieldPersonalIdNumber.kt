/*
 * Modifiable PERSONAL_ID_NUMBER field carrying a ModificationConfig that defaults to the shared
 * instance.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldPersonalIdNumber(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.PERSONAL_ID_NUMBER, modificationConfig)
