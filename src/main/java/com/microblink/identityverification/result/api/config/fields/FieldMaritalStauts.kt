/*
 * Modifiable field mapped to FieldType.MARITAL_STATUS; it uses defaultModificationConfig when no
 * config is given.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldMaritalStauts(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.MARITAL_STATUS, modificationConfig)
