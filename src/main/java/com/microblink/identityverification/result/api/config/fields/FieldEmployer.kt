/*
 * Modifiable EMPLOYER field, taking an optional ModificationConfig that defaults to
 * defaultModificationConfig.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldEmployer(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.EMPLOYER, modificationConfig)
