package com.microblink.identityverification.result.api

import android.graphics.Bitmap
import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo
import com.microblink.entities.recognizers.blinkid.generic.imageanalysis.ImageAnalysisResult
import com.microblink.identityverification.result.api.config.fields.FieldType

/**
 * Document information collected during verification.
 * @param resultFields saved fields obtained or edited by user
 * during the recognition process.
 * @param faceImage face image extracted from document front side, null if none was extracted.
 * @param signatureImage signature image extracted from document, null if none was extracted.
 * @param frontSideDocumentImage document front side photograph, null if none was saved.
 * @param backSideDocumentImage document back side photograph, null if none was saved.
 * @param documentClassInfo class information of the document with type, country,
 * description, region name, etc.
 * @param frontImageAnalysisResult Information extracted from front image analysis
 * @param backImageAnalysisResult Information extracted from back image analysis
 */
data class DocumentResult(
    val resultFields: List<ResultField>,
    val faceImage: Bitmap? = null,
    val frontSideDocumentImage: Bitmap? = null,
    val backSideDocumentImage: Bitmap? = null,
    val signatureImage: Bitmap? = null,
    val documentClassInfo: ClassInfo? = null,
    val frontImageAnalysisResult: ImageAnalysisResult? = null,
    val backImageAnalysisResult: ImageAnalysisResult? = null,
) {
    /**
     * Each field type maps to one field. If a type repeats, the last field in the list wins. An
     * empty list gives an empty map.
     */
    fun getResultFieldsAsMap(): Map<FieldType, ResultField> {
        return resultFields.associateBy { it.type }
    }
}
