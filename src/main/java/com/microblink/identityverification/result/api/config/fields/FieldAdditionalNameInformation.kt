/*
 * Modifiable ADDITIONAL_NAME_INFORMATION field; omitting the config gives
 * defaultModificationConfig, which is neither insertable nor editable.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldAdditionalNameInformation(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.ADDITIONAL_NAME_INFORMATION, modificationConfig)
