/*
 * Holds the mutable settings of one verification run behind the read-only VerificationContext
 * interface. The host activity is held only weakly and the flow handler is nullable, so both
 * getters throw IllegalStateException until their setter has run. The other fields start with
 * defaults.
 */
package com.microblink.identityverification.manager

import android.app.Activity
import com.microblink.identityverification.manager.config.api.service.VerificationServiceSettings
import com.microblink.identityverification.result.api.VerificationFlowHandler
import java.lang.ref.WeakReference

internal class DefaultVerificationContext : VerificationContext {

    /**
     * Weak reference, so this context does not keep the activity alive; once the activity is
     * collected, the getter throws as if it had never been set.
     */
    private var _hostActivity: WeakReference<Activity>? = null
    override var hostActivity: Activity
        set(activity) {
            _hostActivity = WeakReference(activity)
        }
        get() = _hostActivity?.get() ?: throw IllegalStateException("Host activity must be set before accessing it!")

    private var _flowHandler: VerificationFlowHandler? = null
    override var verificationFlowHandler: VerificationFlowHandler
        set(flowHandler) {
            _flowHandler = flowHandler
        }
        get() = _flowHandler ?: throw IllegalStateException("Flow handler must be set before accessing it!")

    override var sessionToken: String = ""
    override var areScreenshotsDisabled: Boolean = false
    override var publicKeyPins: Array<String> = arrayOf()
    override var requestTimeout: VerificationServiceSettings.RequestTimeout = VerificationServiceSettings.RequestTimeout.DEFAULT
    override var shouldUseSessionToken: Boolean = true
    override var additionalRequestHeaders: Map<String, String> = mapOf()
}
