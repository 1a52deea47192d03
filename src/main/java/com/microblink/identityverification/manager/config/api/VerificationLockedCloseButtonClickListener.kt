/*
 * Deprecated one-method callback that the configuration Builder can store as an optional listener.
 */
package com.microblink.identityverification.manager.config.api

@Deprecated("")
interface VerificationLockedCloseButtonClickListener {

    fun onVerificationLockedCloseButtonClicked()

}
