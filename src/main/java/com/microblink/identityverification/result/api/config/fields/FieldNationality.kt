/*
 * Modifiable NATIONALITY field; its ModificationConfig defaults to defaultModificationConfig,
 * shared across instances.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldNationality(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.NATIONALITY, modificationConfig)
