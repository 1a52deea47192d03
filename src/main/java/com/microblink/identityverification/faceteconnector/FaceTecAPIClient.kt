/*
 * Talks to a FaceTec-style backend over OkHttp. getInitializationParameters fetches a session
 * token and keys with a GET to baseUrl plus tokenUrl, while verifyLivenessResult and enroll3DScan
 * POST a finished session's face scan and first audit-trail images as JSON to the liveness or
 * enrollment path. One client, built at construction, adds the caller's extra headers to every
 * request, pins keys for the base URL's host when pins are given, and applies the configured
 * timeouts. All calls block the calling thread through execute(), and failures come back as null
 * or as a NETWORK_ERROR result.
 */
package com.microblink.identityverification.faceteconnector

import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecSessionResult

import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.CertificatePinner
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

/**
 * Carries the string from createFaceTecAPIUserAgentString on the token, liveness and enrollment
 * requests.
 */
internal const val HEADER_FACETEC_USER_AGENT = "X-FaceTec-User-Agent"

internal class FaceTecAPIClient(
    private val config: FaceTecConfig,
    private val additionalHeaders: Map<String, String>,
    private val publicKeyPins: Array<String>,
    private val faceTecRequestTimeout: FaceTecRequestTimeout
) {
    private val client = okHttpClientWithAdditionalHeaders()

    private fun okHttpClientWithAdditionalHeaders(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        // addHeader appends rather than replaces, so a name already set by the request builder,
        // such as Content-Type, ends up with a second value.
        builder.addInterceptor {
            val requestBuilder = it.request().newBuilder()
            for (entry in additionalHeaders.entries) {
                requestBuilder.addHeader(entry.key, entry.value)
            }
            val request = requestBuilder.build()
            it.proceed(request)
        }

        // With an empty pin array no pinner is installed and only the default certificate checks
        // apply.
        if (publicKeyPins.isNotEmpty()) {
            val certPinBuilder = CertificatePinner.Builder()
            // The URL constructor throws for a malformed baseUrl, which makes constructing this
            // client fail.
            val host = URL(config.baseUrl).host
            builder.certificatePinner(certPinBuilder.add(host, *publicKeyPins).build())
        }

        // The values are in milliseconds, so a readTimeoutMillis of 10000 gives a 10-second read
        // timeout.
        return builder
            .connectTimeout(
                faceTecRequestTimeout.connectionTimeoutMillis.toLong(),
                TimeUnit.MILLISECONDS
            )
            .readTimeout(
                faceTecRequestTimeout.readTimeoutMillis.toLong(),
                TimeUnit.MILLISECONDS
            )
            .writeTimeout(
                faceTecRequestTimeout.writeTimeoutMillis.toLong(),
                TimeUnit.MILLISECONDS
            )
            .build()
    }

    fun getInitializationParameters(): InitializationParameters? {
        //  Get a Session Token from the Server to be Used to Initialize FaceTec Session/SDK.
        val getSessionTokenRequest = Request.Builder()
            .header(
                HEADER_FACETEC_USER_AGENT,
                FaceTecSDK.createFaceTecAPIUserAgentString("")
            )
            .url("${config.baseUrl}${config.tokenUrl}")
            .get()
            .build()

        try {
            val response = client.newCall(getSessionTokenRequest).execute()
            if (response.isSuccessful) {
                val responseBody = response.body()!!.string()
                val jsonBody = JSONObject(responseBody)
                // The opt getters return false or an empty string for missing keys, so a 2xx body
                // without these keys still yields parameters rather than null.
                val error = jsonBody.optBoolean("error")
                val sessionToken = jsonBody.optString("sessionToken")
                val deviceKeyIdentifier = jsonBody.optString("deviceKeyIdentifier")
                val faceScanEncryptionKey = jsonBody.optString("faceScanEncryptionKey")
                    .replace("\\n", "\n")
                val productionKeyText = jsonBody.optString("productionKeyText")
                    .replace("\\n", "\n")

                return InitializationParameters(
                    error,
                    sessionToken,
                    deviceKeyIdentifier,
                    faceScanEncryptionKey,
                    productionKeyText
                )
            } else {
                // wrong status code, return error
                response.close()
                return null
            }
        } catch (e: Exception) {
            // return error
            return null
        }
    }

    fun verifyLivenessResult(result: FaceTecSessionResult): VerificationResult {
        val mappedData = JSONObject().apply {
            // A JSONException here is only printed, and the object is sent with whatever keys were
            // already added.
            try {
                put("faceScan", result.faceScanBase64)
                // Only the first compressed audit-trail image of each quality is sent.
                put("auditTrailImage", result.auditTrailCompressedBase64[0])
                put("lowQualityAuditTrailImage", result.lowQualityAuditTrailCompressedBase64[0])
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val request =
            Request
                .Builder()
                .url("${config.baseUrl}${config.livenessUrl}")
                .addCustomHeaders(result.sessionId)
                .post(
                    RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"),
                        mappedData.toString()
                    )
                )
                .build()

        return executeRequest(request)
    }

    fun enroll3DScan(result: FaceTecSessionResult): VerificationResult {
        // Unlike the liveness call, no JSONException handler surrounds these puts, so one would
        // reach the caller.
        val mappedData = JSONObject()
        mappedData.put("faceScan", result.faceScanBase64)
        mappedData.put("auditTrailImage", result.auditTrailCompressedBase64[0])
        mappedData.put("lowQualityAuditTrailImage", result.lowQualityAuditTrailCompressedBase64[0])
        //  Api Headers (Also allows for Custom Headers).
        val request = Request
            .Builder()
            .url("${config.baseUrl}${config.enroll3DUrl}")
            .addCustomHeaders(result.sessionId)
            .post(
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    mappedData.toString()
                )
            )
            .build()

        return executeRequest(request)
    }

    private fun Request.Builder.addCustomHeaders(sessionId: String): Request.Builder {
        // header replaces any earlier value with the same name; the interceptor's extra headers
        // are still appended afterwards.
        return this
            .header("Content-Type", "application/json")
            .header(
                HEADER_FACETEC_USER_AGENT,
                FaceTecSDK.createFaceTecAPIUserAgentString(sessionId)
            )
    }

    private fun executeRequest(request: Request): VerificationResult {
        try {
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val responseBody = response.body()!!.string()
                // A body that is not valid JSON throws outside the inner try and is caught by the
                // outer handler as NETWORK_ERROR.
                val jsonBody = JSONObject(responseBody)
                try {
                    // wasProcessed and scanResultBlob are required even when processing failed:
                    // {"wasProcessed":false,"scanResultBlob":"x"} gives NOT_PROCESSED with an
                    // empty blob and success false, while a missing blob gives NETWORK_ERROR.
                    val wasProcessed = jsonBody.getBoolean("wasProcessed")
                    val success = jsonBody.optBoolean("success", false)
                    val scanResultBlob = jsonBody.getString("scanResultBlob")

                    return if (wasProcessed) {
                        VerificationResult(VerificationResultState.PROCESSED, success, scanResultBlob)
                    } else {
                        VerificationResult(VerificationResultState.NOT_PROCESSED, success, "")
                    }

                } catch (e: JSONException) {
                    // body json doesn't have correct keys, fail with network error
                    return VerificationResult(VerificationResultState.NETWORK_ERROR, false, "")
                }

            } else {
                // wrong status code, return error
                response.close()
                return VerificationResult(VerificationResultState.NETWORK_ERROR, false, "")
            }
        } catch (e: Exception) {
            // Connection failures, timeouts and pin mismatches all throw IOExceptions from execute
            // and end here.
            return VerificationResult(VerificationResultState.NETWORK_ERROR, false, "")
        }
    }

}
