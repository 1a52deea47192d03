/*
 * Holds the settings for reaching the verification service: the host, the three network timeouts,
 * optional extra request headers and optional public key pins. The protected constructor means
 * instances come from the nested Builder or from a subclass. The Builder collects the optional
 * parts. Its build supplies RequestTimeout.DEFAULT when no timeout was set, but leaves headers and
 * pins null when they were never given.
 */
package com.microblink.identityverification.manager.config.api.service

open class VerificationServiceSettings protected constructor(
    val verificationServiceHost: String,
    val requestTimeout: RequestTimeout,
    val additionalRequestHeaders: Map<String, String>? = null,
    val publicKeyPins: Array<String>? = null
) {

    class RequestTimeout(
        val connectionTimeoutMillis: Int,
        val writeTimeoutMillis: Int,
        val readTimeoutMillis: Int
    ) {
        companion object {
            /**
             * The value is in milliseconds, so 10000 gives 10 seconds each for connect, write and
             * read in DEFAULT.
             */
            private const val DEFAULT_TIMEOUT = 10000

            val DEFAULT = RequestTimeout(
                DEFAULT_TIMEOUT,
                DEFAULT_TIMEOUT,
                DEFAULT_TIMEOUT
            )
        }
    }

    class Builder(private val verificationServiceHost: String) {

        private var publicKeyPins: Array<String>? = null
        private var requestTimeout: RequestTimeout? = null
        private var additionalRequestHeaders: Map<String, String>? = null

        /**
         * The varargs are copied into a new array, and a second call replaces the earlier pins
         * rather than adding to them. Calling it with no arguments stores an empty array, not
         * null.
         */
        fun publicKeyPins(vararg publicKeyPins: String) = apply {
            this.publicKeyPins = arrayOf(*publicKeyPins)
        }

        fun serviceRequestTimeout(requestTimeout: RequestTimeout) = apply {
            this.requestTimeout = requestTimeout
        }

        /**
         * The map reference is stored as passed, so later changes to a mutable map show up in any
         * settings built from it.
         */
        fun additionalRequestHeaders(additionalRequestHeaders: Map<String, String>) = apply {
            this.additionalRequestHeaders = additionalRequestHeaders
        }

        fun build() =
            VerificationServiceSettings(
                verificationServiceHost,
                requestTimeout ?: RequestTimeout.DEFAULT,
                additionalRequestHeaders,
                publicKeyPins
            )
    }
}
