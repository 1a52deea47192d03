/*
 * Accepts only ID cards and passports, whatever the country or region, and can cross a Parcel. It
 * holds no state, so the creator rebuilds it as a fresh instance after reading back the single int
 * it wrote.
 */
package eu.ixtador.android

import android.os.Parcel
import android.os.Parcelable

import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Region
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type
import com.microblink.identityverification.manager.config.api.filter.DocumentFilter

class CustomDocumentFilter : DocumentFilter {
    override fun isDocumentAllowed(
        country: Country,
        region: Region,
        type: Type
    ): Boolean {
        return type == Type.ID || type == Type.PASSPORT
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // createFromParcel reads exactly this one int, so any field added here must be read back
        // there in the same order.
        dest.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<CustomDocumentFilter> {
        override fun createFromParcel(parcel: Parcel): CustomDocumentFilter {
            parcel.readInt()
            return CustomDocumentFilter()
        }

        override fun newArray(size: Int): Array<CustomDocumentFilter?> {
            return arrayOfNulls(size)
        }
    }
}
