@file:JvmName("ModificationConfigKt")

package com.microblink.identityverification.result.api.config.fields

/**
 * One shared instance; its properties are read-only, so all defaulting fields see identical
 * settings.
 */
val defaultModificationConfig = ModificationConfig()
