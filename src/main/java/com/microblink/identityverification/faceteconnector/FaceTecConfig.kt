/*
 * Holds the FaceTec server base URL, a production flag, and request paths appended to that URL.
 */
package com.microblink.identityverification.faceteconnector

data class FaceTecConfig(
    val baseUrl: String,
    val initializeInProduction: Boolean,
    val tokenUrl: String = "/session-token",
    val enroll3DUrl: String = "/enrollment-3d",
    val livenessUrl: String = "/liveness-3d"
)
