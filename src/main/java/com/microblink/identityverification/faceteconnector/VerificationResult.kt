package com.microblink.identityverification.faceteconnector

/**
 * Persistent data blobs in the form of JSON objects, available on verification callbacks.
 */
data class VerificationResult(
        val state: VerificationResultState,
        val verificationSuccessful: Boolean,
        val scanResultBlob: String) {
}
