/*
 * Adapts a DocumentFilter to the recognizer's ClassFilter interface and makes it parcelable.
 * classFilter passes the ClassInfo's country, region and type to the filter and returns its
 * verdict. Parceling writes only the wrapped filter, so that filter must itself implement
 * Parcelable; CREATOR reads it back and wraps it again.
 */
package com.microblink.identityverification.manager.config.documents

import android.os.Parcel
import android.os.Parcelable

import com.microblink.entities.recognizers.blinkid.generic.ClassFilter
import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo
import com.microblink.identityverification.manager.config.api.filter.DocumentFilter

/**
 * Recognizer Class Filter that relies on a [DocumentFilter] to check whether
 * the ClassInfo object passed in as a parameter is allowed.
 */
class IdentityVerificationClassFilter(val documentFilter: DocumentFilter): ClassFilter {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The cast throws ClassCastException if the filter does not implement Parcelable.
        out.writeParcelable(documentFilter as Parcelable, flags)
    }

    override fun classFilter(classInfo: ClassInfo): Boolean = documentFilter.isDocumentAllowed(
        classInfo.country, classInfo.region, classInfo.type
    )

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<IdentityVerificationClassFilter> =
            object : Parcelable.Creator<IdentityVerificationClassFilter> {

                // Reads the filter with this class's class loader; the non-null assertion throws
                // if the parcel holds null.
                override fun createFromParcel(parcel: Parcel): IdentityVerificationClassFilter =
                    IdentityVerificationClassFilter(
                        parcel.readParcelable(IdentityVerificationClassFilter::class.java.classLoader)!!
                    )

                override fun newArray(size: Int): Array<IdentityVerificationClassFilter?> = arrayOfNulls(size)
            }
    }
}
