package com.microblink.identityverification.result

/**
 * A type representing a state of the element result.
 */
enum class ElementResultState {
    /**
     * The element was successfully scanned and it contains valid data.
     */
    VALID,

    /**
     * The element was successfully scanned, but the element contains non-valid data.
     */
    INCORRECT_DATA,

    /**
     * There is no data associated with this document element. Element might have never been
     * scanned, or it is impossible to extract data from it in a reliable way.
     */
    MISSING_DATA
}
