/*
 * Holds per-field insert and edit flags plus a Validator; by default both flags are off and
 * NonEmptyValidator is used.
 */
package com.microblink.identityverification.result.api.config.fields

import com.microblink.identityverification.result.api.config.fields.validation.Validator
import com.microblink.identityverification.result.api.config.fields.validation.Validators

class ModificationConfig(
  val insertable: Boolean = false,
  val editable: Boolean = false,
  val validator: Validator = Validators.NonEmptyValidator
)

/**
 * One shared instance: every field built without a config refers to this same object.
 */
val defaultModificationConfig = ModificationConfig()
