package com.microblink.identityverification.faceteconnector

/**
 * Listing of all possible reasons why FaceTec SDK initialization failed.
 */
enum class InitializationFailureReason {
    /**
     * Delivered through InitializationCallback.onFailure whenever initialization does not succeed.
     */
    CONFIG_KEYS_NETWORK_FETCH_ERROR,
    REQUEST_ERROR,
    CONFIG_KEYS_ERROR,
    CANCELED
}
