/*
 * Merges each verification element's JSON into one flat request body by copying its top-level keys
 * into a single object.
 */
package com.microblink.identityverification.result.verification.request

import com.microblink.identityverification.manager.config.verifyelements.VerificationElement
import org.json.JSONObject

internal class VerificationServiceJSONBuilder {

    fun buildVerificationServiceJSONRequestBody(elements: Array<out VerificationElement>): JSONObject {
        val mainJSONObject = JSONObject()
        elements.forEach { verificationElement ->
            val verificationElementJSON = verificationElement.toVerificationJson()
            // Null JSON adds nothing; a key seen again from a later element overwrites the earlier
            // value.
            verificationElementJSON?.keys()?.forEach {
                mainJSONObject.put(it, verificationElementJSON[it])
            }
        }
        return mainJSONObject

    }
}
