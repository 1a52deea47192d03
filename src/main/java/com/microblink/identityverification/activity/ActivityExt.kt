package com.microblink.identityverification.activity

import android.app.Activity
import android.util.TypedValue

/**
 * Sets the given theme to the activity and checks if the given theme attribute is set to
 * current theme. If it is not, it will throw an exception which will inform the developer
 * that given attribute must be used in activity theme.
 *
 * @param themeToSet - Theme to set to activity
 * @param themeFlag - What theme flag the theme should contain
 * @param themeToUseName - Name of the theme to use when setting throwing exception
 */
internal fun Activity.setAndCheckTheme(themeToSet: Int, themeFlag: Int, themeToUseName: String) {
    // Setting theme to supported activity
    setTheme(themeToSet)

    // Checking if it is a correct theme
    val typedValue = TypedValue()
    // This runs after setTheme so it inspects the theme just applied. resolveAttribute returns
    // false when themeFlag is not defined there, and the activity then fails immediately.
    if (!theme.resolveAttribute(themeFlag, typedValue, true)) {
        throw IllegalStateException("You need to use a $themeToUseName theme (or descendant) with this activity")
    }
}
