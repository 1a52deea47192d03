/*
 * Modifiable RESIDENTIAL_STATUS field; omit the argument to get the settings of
 * defaultModificationConfig.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldResidentialStatus(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.RESIDENTIAL_STATUS, modificationConfig)
