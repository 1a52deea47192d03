/*
 * Groups the connection, write and read timeouts for one request, each in milliseconds.
 */
package com.microblink.identityverification.faceteconnector

data class FaceTecRequestTimeout(
        val connectionTimeoutMillis: Int,
        val writeTimeoutMillis: Int,
        val readTimeoutMillis: Int) {

    companion object {
        private const val DEFAULT_TIMEOUT = 10_000
        /**
         * Ten seconds for each of the three phases.
         */
        val DEFAULT = FaceTecRequestTimeout(DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT)
    }
}
