/*
 * Context extensions read colors, dimensions, booleans and resource IDs from the current theme,
 * most of them by delegating to StylingUtils; the ImageView helpers load a drawable and tint it.
 */
package com.microblink.identityverification.util

import android.content.Context
import android.util.TypedValue
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

@ColorInt
fun Context.getThemeColor(@AttrRes attrColor: Int): Int =
    StylingUtils.getThemeColor(this, attrColor)

fun Context.getThemeDimension(@AttrRes attrDimension: Int): Float =
    StylingUtils.getThemeDimension(this, attrDimension)

fun Context.getThemeBoolean(
    @AttrRes attrBoolean: Int,
    defaultValue: Boolean
): Boolean {
    val typedValue = TypedValue()
    theme.resolveAttribute(
        attrBoolean, typedValue,
        true
    )

    var value = defaultValue
    // Only a true boolean attribute overrides the default; an unresolved attribute or one of
    // another type returns defaultValue.
    if (typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
        value = typedValue.data != 0
    }
    return value
}

fun Context.getThemeResourceId(@AttrRes attr: Int): Int =
    StylingUtils.getThemeResourceId(this, attr)

fun ImageView.setImageWithColor(@DrawableRes imageResId: Int, @ColorInt color: Int) {
    val drawable = ContextCompat.getDrawable(context, imageResId)
    drawable?.setTintCompat(color)
    setImageDrawable(drawable)
}

fun ImageView.setThemeImageWithColor(
    @AttrRes attrImage: Int,
    @DrawableRes defaultImageResId: Int,
    @ColorInt color: Int
) {
    context.getThemeResourceId(attrImage).let {
        // Only the default image gets the tint; a different image supplied by the theme is shown
        // as is, keeping its own colors.
        if (it == defaultImageResId) {
            setImageWithColor(it, color)
        } else {
            setImageDrawable(ContextCompat.getDrawable(context, it))
        }
    }
}
