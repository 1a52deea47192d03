/*
 * Turns an optional string resource ID into text through a Context; a null ID gives null.
 */
package com.microblink.identityverification.manager.config.api.strings

import android.content.Context
import androidx.annotation.StringRes

internal fun resString(context: Context, @StringRes id: Int?) = id?.let { context.getString(it) }

/**
 * The JvmName is required because this extension and the function above would otherwise compile to
 * two static methods named resString with the same JVM parameter list (Context, Integer).
 */
@JvmName("resStringExt")
internal fun Context.resString(@StringRes id: Int?): String? = resString(this, id)
