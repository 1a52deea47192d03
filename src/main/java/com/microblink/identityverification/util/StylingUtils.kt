/*
 * Resolves theme attributes into colors, dimensions, fonts, arrays of resource IDs and single
 * resource IDs. Each method resolves the attribute against the context's theme with references
 * followed, then reads the resulting TypedValue. The font and array lookups throw a
 * RuntimeException when nothing usable is found.
 */
package com.microblink.identityverification.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

internal class StylingUtils {
    companion object {
        @ColorInt
        @JvmStatic
        fun getThemeColor(context: Context, @AttrRes attrColor: Int): Int {

            val typedValue = TypedValue()
            context.theme.resolveAttribute(attrColor, typedValue, true)

            // A nonzero resourceId means the attribute points to a color resource, which
            // ContextCompat resolves; otherwise the color is the literal held in data.
            return if (typedValue.resourceId != 0) {
                ContextCompat.getColor(context, typedValue.resourceId)
            } else {
                typedValue.data
            }
        }

        @JvmStatic
        fun getThemeDimension(context: Context, @AttrRes attrDimension: Int): Float {

            val typedValue = TypedValue()
            context.theme.resolveAttribute(attrDimension, typedValue, true)
            // getDimension converts the value to pixels with the display metrics, so 8dp on a
            // density of 2.0 gives 16.0.
            return typedValue.getDimension(context.resources.displayMetrics)
        }

        @JvmStatic
        fun getThemeFont(context: Context, @AttrRes attr: Int): Typeface {
            var typeface: Typeface? = null
            val typedValue = TypedValue()
            context.theme.resolveAttribute(attr, typedValue, true)

            // The font resource is tried first; a missing resource is caught so that the
            // family-name fallback below can run.
            try {
                typeface = ResourcesCompat.getFont(context, typedValue.resourceId)
            } catch (ignored: Resources.NotFoundException) {
            }

            // A string attribute is treated as a font family name and created in normal style.
            if (typeface == null && typedValue.type == TypedValue.TYPE_STRING) {
                typeface = Typeface.create(typedValue.string.toString(), Typeface.NORMAL)
            }

            if (typeface == null)
                throw RuntimeException("Cannot retrieve requested font from the context theme!")

            return typeface
        }

        @JvmStatic
        fun getThemeResIdArray(context: Context, @AttrRes attrArray: Int): IntArray {

            var array: IntArray? = null
            val typedValue = TypedValue()
            context.theme.resolveAttribute(attrArray, typedValue, true)

            try {
                val tArray = context.resources.obtainTypedArray(typedValue.resourceId)
                array = IntArray(tArray.length())

                // Entries that are not resources come back as 0, so the array length always
                // matches the typed array.
                for (i in 0 until tArray.length()) {
                    array[i] = tArray.getResourceId(i, 0)
                }

                tArray.recycle()
            } catch (ignored: Resources.NotFoundException) {
                // A missing array resource ends in the exception below rather than in an empty
                // array.
                array = null
            }

            if (array == null)
                throw RuntimeException(
                    "Cannot retrieve requested array of resource ids from the context theme!"
                )

            return array
        }

        @JvmStatic
        fun getThemeResourceId(context: Context, @AttrRes resourceIdAttr: Int): Int {

            val typedValue = TypedValue()
            context.theme.resolveAttribute(resourceIdAttr, typedValue, true)

            try {
                return typedValue.resourceId
            } catch (ignored: Resources.NotFoundException) {
                throw RuntimeException(
                    "Cannot retrieve requested resource ID from the context theme!"
                )
            }
        }
    }
}
