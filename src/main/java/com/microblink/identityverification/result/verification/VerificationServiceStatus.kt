package com.microblink.identityverification.result.verification

/**
 * Statuses related to Verification service.
 */
enum class VerificationServiceStatus {
    /**
     * A failed check is kept apart from being unable to reach the service.
     */
    NO_NETWORK_CONNECTION, CHECK_FAILED, SUCCESSFUL
}
