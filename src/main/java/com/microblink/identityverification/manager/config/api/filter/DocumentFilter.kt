package com.microblink.identityverification.manager.config.api.filter

import android.os.Parcelable
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Region
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type

/**
 * An interface for whitelisting supported documents.
 */
interface DocumentFilter : Parcelable {
    /**
     * Defines if a document with defined country, region and type should be allowed.
     *
     * @param country document's country
     * @param region document's region
     * @param type document's type
     *
     * @return true if document should be allowed, false otherwise.
     */
    fun isDocumentAllowed(country: Country, region: Region, type: Type): Boolean
}
