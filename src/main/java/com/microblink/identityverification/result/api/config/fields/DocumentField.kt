/*
 * Sealed root of every document field, each tagged with one FieldType.
 */
package com.microblink.identityverification.result.api.config.fields

sealed class DocumentField(val type: FieldType)
