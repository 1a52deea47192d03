/*
 * Carries an error flag plus four optional strings, any of which may be null.
 */
package com.microblink.identityverification.faceteconnector

data class InitializationParameters(
        val error: Boolean,
        val sessionToken: String?,
        val deviceKeyIdentifier: String?,
        val faceScanEncryptionKey: String?,
        val productionKeyText: String?) {
}
