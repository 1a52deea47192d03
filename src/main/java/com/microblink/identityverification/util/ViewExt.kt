/*
 * Sets a button's height from a theme dimension, falling back to wrap-content when the value is
 * zero or negative.
 */
package com.microblink.identityverification.util

import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.AttrRes

fun Button.setHeightFromThemeOrWrapContent(@AttrRes buttonHeightAttr: Int) {
    val themeHeight = context.getThemeDimension(buttonHeightAttr).toInt()
    layoutParams.height = if (themeHeight > 0) themeHeight else ViewGroup.LayoutParams.WRAP_CONTENT
}
