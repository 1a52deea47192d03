/*
 * LAST_NAME field whose insert, edit and validator settings all come from modificationConfig.
 */
package com.microblink.identityverification.result.api.config.fields

class FieldLastName(
  modificationConfig: ModificationConfig = defaultModificationConfig
) : ModifiableDocumentField(FieldType.LAST_NAME, modificationConfig)
