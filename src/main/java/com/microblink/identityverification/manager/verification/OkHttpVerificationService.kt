/*
 * Sends identity-verification requests over HTTP and turns the server's answers into a status or a
 * session token. The constructor builds one OkHttpClient from the settings, with timeouts,
 * optional certificate pinning for the service host, and an interceptor that adds headers to every
 * request. getSessionToken posts the step names to the begin-session endpoint and returns the
 * token, or an empty string on any failure. verifyIdentity posts a body to the verification
 * endpoint. The token header is read from verificationContext each time a request is sent, so a
 * token stored there later is used by later calls. Both calls use execute(), which runs
 * synchronously on the calling thread.
 */
package com.microblink.identityverification.manager.verification

import com.microblink.identityverification.manager.VerificationContext
import com.microblink.identityverification.manager.config.api.service.VerificationServiceSettings
import com.microblink.identityverification.result.verification.VerificationServiceStatus
import com.microblink.util.Log

import java.net.URL
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLPeerUnverifiedException

import okhttp3.CertificatePinner
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OkHttpVerificationService(
    private val verificationServiceSettings: VerificationServiceSettings,
    private val verificationContext: VerificationContext
) : VerificationService {
    private val httpClient: OkHttpClient

    init {
        val httpClientBuilder = OkHttpClient.Builder()
            .connectTimeout(
                verificationServiceSettings.requestTimeout.connectionTimeoutMillis.toLong(),
                TimeUnit.MILLISECONDS
            )
            .writeTimeout(
                verificationServiceSettings.requestTimeout.writeTimeoutMillis.toLong(),
                TimeUnit.MILLISECONDS
            )
            .readTimeout(
                verificationServiceSettings.requestTimeout.readTimeoutMillis.toLong(),
                TimeUnit.MILLISECONDS
            )

        // With null pins, pinning is skipped. Otherwise the pins bind only to the host parsed from
        // verificationServiceHost, and a malformed URL there makes URL throw, so construction
        // fails.
        val publicKeyPins = verificationServiceSettings.publicKeyPins
        if (publicKeyPins != null) {
            val serviceUrl = URL(verificationServiceSettings.verificationServiceHost)
            val certificatePinner = CertificatePinner.Builder()
                .add(
                    serviceUrl.host,
                    *publicKeyPins
                )
                .build()
            httpClientBuilder.certificatePinner(certificatePinner)
        }

        // This interceptor runs for requests to both endpoints. addHeader appends, so a custom
        // header with the same name as a built-in one is sent twice rather than replaced.
        httpClientBuilder.addInterceptor { chain ->
            val requestBuilder = chain.request().newBuilder()

            verificationServiceSettings.additionalRequestHeaders?.forEach {
                requestBuilder.addHeader(it.key, it.value)
            }

            requestBuilder.addHeader(
                UserAgentInfo.HEADER_MB_USER_AGENT_INFO,
                UserAgentInfo.json(verificationContext.hostActivity)
            )

            // A null or blank token omits the header, which is the case for the begin-session
            // request if no token has been stored yet.
            val sessionToken = verificationContext.sessionToken
            if (!sessionToken.isNullOrBlank()) {
                requestBuilder.addHeader("X-BlinkID-Verify-Verification-Session-Token", sessionToken)
            }

            chain.proceed(requestBuilder.build())
        }

        httpClient = httpClientBuilder.build()
    }

    override suspend fun verifyIdentity(postBody: String): VerificationServiceStatus {
        val httpRequest = Request.Builder()
            .url(verificationServiceSettings.verificationServiceHost + VERIFICATION_ENDPOINT)
            .post(RequestBody.create(JSON_TYPE, postBody))
            .build()

        // These outcomes map to CHECK_FAILED: a non-2xx response, a missing body, unparsable JSON,
        // a missing or non-boolean flag, and a pinning failure (which is also logged). Any other
        // exception, such as an IOException from a timeout, maps to NO_NETWORK_CONNECTION. The SSL
        // catch must stay before the Exception catch or pinning failures would be reported as no
        // network.
        return try {
            httpClient.newCall(httpRequest)
                .execute()
                .use { httpResponse ->
                    if (!httpResponse.isSuccessful) {
                        // use is inline, so this return exits verifyIdentity directly, and the
                        // response is still closed.
                        return VerificationServiceStatus.CHECK_FAILED
                    }
                    val verificationResponseBody =
                        httpResponse.body() ?: return VerificationServiceStatus.CHECK_FAILED
                    verificationResponseBody.use {
                        try {
                            val responseJson = JSONObject(verificationResponseBody.string())
                            // For example, {"isPersonVerified":true} gives SUCCESSFUL and false
                            // gives CHECK_FAILED. A missing key makes getBoolean throw
                            // JSONException, which also gives CHECK_FAILED.
                            if (responseJson.getBoolean(RESPONSE_JSON_KEY_PERSON_VERIFIED)) {
                                VerificationServiceStatus.SUCCESSFUL
                            } else {
                                VerificationServiceStatus.CHECK_FAILED
                            }
                        } catch (e: JSONException) {
                            VerificationServiceStatus.CHECK_FAILED
                        }
                    }
                }
        } catch (sslfe: SSLPeerUnverifiedException) {
            Log.e(this@OkHttpVerificationService, sslfe, "Service public key pinning failure!")
            VerificationServiceStatus.CHECK_FAILED
        } catch (e: Exception) {
            VerificationServiceStatus.NO_NETWORK_CONNECTION
        }
    }

    override suspend fun getSessionToken(stepNames: List<String>): String {
        // For example, steps ["a","b"] produce the body {"steps":["a","b"]}.
        val json = JSONObject().apply {
            put("steps", JSONArray(stepNames))
        }.toString()

        val request = Request.Builder()
            .url(verificationServiceSettings.verificationServiceHost + SESSION_TOKEN_ENDPOINT)
            .post(RequestBody.create(MediaType.parse("application/json"), json))
            .build()

        // Every failure returns "", so callers can tell success from failure only by an empty
        // result. The token is read from {"vs":{"token":...}}, and a missing "vs" or "token"
        // yields "".
        return try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return ""

                val responseBody = response.body() ?: return ""
                responseBody.use {
                    try {
                        JSONObject(it.string())
                            .optJSONObject("vs")
                            ?.optString("token", "") ?: ""
                    } catch (e: Exception) {
                        ""
                    }
                }
            }
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        /**
         * Paths are appended to the host by plain string concatenation, so a host ending in "/"
         * produces a double slash.
         */
        private const val VERIFICATION_ENDPOINT = "/verification"

        private const val SESSION_TOKEN_ENDPOINT = "/verification/begin-session"

        private val JSON_TYPE = MediaType.parse("application/json; charset=utf-8")

        private const val RESPONSE_JSON_KEY_PERSON_VERIFIED = "isPersonVerified"
    }
}
