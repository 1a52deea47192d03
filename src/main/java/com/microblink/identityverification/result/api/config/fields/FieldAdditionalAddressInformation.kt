/*
 * Modifiable additional-address-information field; called without an argument, it uses the shared
 * defaultModificationConfig instance.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldAdditionalAddressInformation(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.ADDITIONAL_ADDRESS_INFORMATION, modificationConfig)
