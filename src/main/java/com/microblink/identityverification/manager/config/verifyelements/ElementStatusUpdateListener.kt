package com.microblink.identityverification.manager.config.verifyelements

/**
 * Listener for element status updates.
 */
interface ElementStatusUpdateListener {
    /**
     * Called whenever element completion status is updated.
     *
     * @param completed Whether the element is completed
     */
    fun onElementStatusUpdated(completed: Boolean)

    /**
     * Called whenever element loading status is changed.
     *
     * @param isLoading Whether element is busy or not
     */
    fun onElementLoadingStatusChanged(isLoading: Boolean)
}
