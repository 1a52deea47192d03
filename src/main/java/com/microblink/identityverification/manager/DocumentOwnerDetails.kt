/*
 * Pairs a document owner's face image and name; either may be null.
 */
package com.microblink.identityverification.manager

import android.graphics.Bitmap

data class DocumentOwnerDetails(val faceBitmap: Bitmap?,
                                val name: String?)
