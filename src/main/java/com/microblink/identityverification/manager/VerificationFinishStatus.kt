/*
 * How a verification ended: success, no network, failed check, or cancelled.
 */
package com.microblink.identityverification.manager

internal enum class VerificationFinishStatus {
    SUCCESS,
    FAIL_NO_NETWORK_CONNECTION,
    FAIL_CHECK_FAILED,
    CANCELLED
}
