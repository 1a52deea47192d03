/*
 * Bundles captured images and extracted identity-document text into one value and turns it into a
 * flat map. The toMap method pairs each property with a snake_case key. The five bitmaps go
 * through the companion's bitmapToBase64, so images become PNG Base64 strings, while text fields
 * pass through unchanged. Null properties stay in the map as null values rather than being
 * dropped.
 */
package eu.ixtador.android

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * All thirty properties are nullable, so any image or text field may be missing.
 */
data class InfoForBackend(
    val selfieImage: Bitmap?, val faceImage: Bitmap?,
    val frontCardImage: Bitmap?, val backCardImage: Bitmap?,
    val signatureImage: Bitmap?,
    val firstName: String?, val lastName: String?, val fullName: String?,
    val localizedName: String?, val additionalNameInformation: String?,
    val dateOfBirth: String?, val placeOfBirth: String?,
    val dateOfIssue: String?, val dateOfExpiry: String?, val dateOfExpiryPermanent: String?,
    val documentNumber: String?, val personalIdNumber: String?, val documentAdditionalNumber: String?,
    val address: String?, val residentialStatus: String?, val additionalAddressInformation: String?,
    val nationality: String?, val issuingAuthority: String?, val sex: String?,
    val maritalStatus: String?, val race: String?, val religion: String?,
    val profession: String?, val countryName: String?, val documentType: String?
) {
    /**
     * Yields thirty entries in declaration order, because mapOf keeps insertion order. A null
     * property still produces its key mapped to null, so a consumer sees the same key set every
     * time.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "selfie_image" to bitmapToBase64(selfieImage), "face_image" to bitmapToBase64(faceImage),
            "front_card_image" to bitmapToBase64(frontCardImage),
            "back_card_image" to bitmapToBase64(backCardImage),
            "signature_image" to bitmapToBase64(signatureImage),
            "first_name" to firstName, "last_name" to lastName, "full_name" to fullName,
            "localized_name" to localizedName, "additional_name_information" to additionalNameInformation,
            "date_of_birth" to dateOfBirth, "place_of_birth" to placeOfBirth,
            "date_of_issue" to dateOfIssue, "date_of_expiry" to dateOfExpiry,
            "date_of_expiry_permanent" to dateOfExpiryPermanent,
            "document_number" to documentNumber, "personal_id_number" to personalIdNumber,
            "document_additional_number" to documentAdditionalNumber,
            "address" to address, "residential_status" to residentialStatus,
            "additional_address_information" to additionalAddressInformation,
            "nationality" to nationality, "issuing_authority" to issuingAuthority, "sex" to sex,
            "marital_status" to maritalStatus, "race" to race, "religion" to religion,
            "profession" to profession, "country_name" to countryName, "document_type" to documentType
        )
    }

    companion object {
        /**
         * A null bitmap short-circuits through the safe call and returns null. Otherwise the whole
         * PNG is held in memory as bytes before encoding.
         */
        fun bitmapToBase64(bitmap: Bitmap?): String? {
            return bitmap?.let {
                val byteArrayOutputStream = ByteArrayOutputStream()
                // PNG is lossless, so the quality argument 100 does not change the output.
                it.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                val bytes = byteArrayOutputStream.toByteArray()
                // DEFAULT flags insert line breaks every 76 characters, so receivers must accept
                // newlines inside the string.
                Base64.encodeToString(bytes, Base64.DEFAULT)
            }
        }
    }
}
