/*
 * Modifiable ADDRESS field; the default config turns off both insertion and editing.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldAddress(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.ADDRESS, modificationConfig)
