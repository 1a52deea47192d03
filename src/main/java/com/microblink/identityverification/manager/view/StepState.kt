package com.microblink.identityverification.manager.view

/**
 * A type representing an interactivity state of the scan step view.
 */
internal enum class StepState {
    /**
     * A scan step that cannot be interacted with
     */
    DISABLED,

    /**
     * A scan step that can be interacted with
     */
    ENABLED,

    /**
     * A scan step that is completed
     */
    COMPLETED
}
