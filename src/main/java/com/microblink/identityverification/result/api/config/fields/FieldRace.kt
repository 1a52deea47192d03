/*
 * Modifiable RACE field; its default config disables both insertion and editing.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldRace(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.RACE, modificationConfig)
