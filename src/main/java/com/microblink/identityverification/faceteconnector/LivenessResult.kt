package com.microblink.identityverification.faceteconnector

/**
 * Listing of possible liveness detection results.
 */
enum class LivenessResult {
    /**
     * Liveness test was successfully completed and verified.
     */
    VERIFIED,

    /**
     * Liveness test completed successfully, but not verified, i.e. user is not liveness person.
     */
    NOT_VERIFIED,

    /**
     * SDK was unable to successfully complete liveness request.
     */
    NETWORK_ERROR,

    /**
     * SDK door timer ran out too quickly.
     */
    SESSION_TIMEOUT,

    /**
     * User canceled liveness test.
     */
    CANCELED_BY_USER,

    /**
     * User has moved application to background while being in liveness view.
     */
    CONTEXT_SWITCH,

    /**
     * SDK had problems with using its camera.
     */
    CAMERA_ERROR,

    /**
     * Exception has occurred while fetching keys from config.
     * Check SDK logs for details.
     */
    CONFIG_KEYS_ERROR,

    /**
     * User attempted to use the SDK with a camera in de Landscape orientation.
     */
    ONLY_PORTRAIT_MODE_ALLOWED,

    /**
     * An unknown error has occured within the FaceTec SDK
     */
    UNKNOWN_ERROR,

    /**
     * The user has failed too many times trying to authenticate.
     */
    LOCKED_OUT,

    /**
     * FaceTec SDK initialization failed.
     */
    GRACE_PERIOD_EXCEEDED
}
