/*
 * Tooltip choices: none, one for editing data, or one for inserting data.
 */
package com.microblink.identityverification.manager

enum class TooltipType {
    NO_TOOLTIP,
    EDIT_DATA,
    INSERT_DATA
}
