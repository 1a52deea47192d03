/*
 * Modifiable FULL_NAME field, sharing defaultModificationConfig when constructed without
 * arguments.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldFullName(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.FULL_NAME, modificationConfig)
