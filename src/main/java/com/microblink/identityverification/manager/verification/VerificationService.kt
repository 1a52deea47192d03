package com.microblink.identityverification.manager.verification

import com.microblink.identityverification.result.verification.VerificationServiceStatus

/**
 * The OkHttp implementation reports failures through the returned value, such as a status or an
 * empty token, rather than by throwing.
 */
interface VerificationService {
    /**
     * Performs post JSON request to Verification Services endpoint.
     * @param postBody The json body to add to the request
     * @return the VerificationServiceStatus of the completed request
     */
    suspend fun verifyIdentity(postBody: String): VerificationServiceStatus

    /**
     * Fetches a session token to authenticate subsequent verification calls.
     * @param stepNames The enabled verification steps
     * @return the session token used for authentication
     */
    suspend fun getSessionToken(stepNames: List<String>): String
}
