/*
 * Sealed base for fields that carry a ModificationConfig alongside their FieldType.
 */
package com.microblink.identityverification.result.api.config.fields

sealed class ModifiableDocumentField(
  type: FieldType,
  val modificationConfig: ModificationConfig
) : DocumentField(type)
