@file:JvmName("FaceTecAPIClientKt")

package com.microblink.identityverification.faceteconnector

/**
 * Header name that carries the FaceTec user agent string on every server request.
 */
internal const val HEADER_FACETEC_USER_AGENT = "X-FaceTec-User-Agent"
