package com.microblink.identityverification.faceteconnector

/**
 * Processing state of a verification result.
 */
enum class VerificationResultState {
    /**
     * Describes whether processing ran, separately from the verificationSuccessful flag.
     */
    PROCESSED, NOT_PROCESSED, NETWORK_ERROR
}
