/*
 * Tint helpers for drawables, including a two-layer drawable whose background and foreground
 * layers get separate colors.
 */
package com.microblink.identityverification.util

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat
import com.microblink.blinkid.verify.R

fun Drawable.setTintCompat(@ColorInt tintColor: Int) {
    // Mutating the wrapped drawable keeps the tint from spreading to other drawables that share
    // its constant state.
    DrawableCompat.wrap(this).mutate().run {
        DrawableCompat.setTint(this, tintColor)
    }
}

fun LayerDrawable.setBackgroundAndForegroundTint(
    @ColorInt backgroundTintColor: Int, @ColorInt foregroundTintColor: Int
) {
    val background = findDrawableByLayerId(R.id.background)
    val foreground = findDrawableByLayerId(R.id.foreground)

    // If either layer ID is missing, neither layer is tinted.
    if (background != null && foreground != null) {
        background.setTintCompat(backgroundTintColor)
        foreground.setTintCompat(foregroundTintColor)
    }
}
