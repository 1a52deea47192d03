/*
 * Loading overlay modes: first load, per-element load, or none shown.
 */
package com.microblink.identityverification.manager

internal enum class LoadingScreenState {
    INITIAL_LOADING,
    ELEMENT_LOADING,
    HIDDEN
}
