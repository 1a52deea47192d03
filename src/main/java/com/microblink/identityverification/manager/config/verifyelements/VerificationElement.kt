package com.microblink.identityverification.manager.config.verifyelements

import android.app.Activity
import android.content.Intent

import com.microblink.identityverification.manager.VerificationContext
import com.microblink.identityverification.manager.config.api.strings.steps.StringsVerificationStepView

import org.json.JSONException
import org.json.JSONObject

/**
 * This is a base class for all verification elements.
 */
abstract class VerificationElement(
    val id: Int,
    val viewStrings: StringsVerificationStepView
) {
    /**
     * When null, status changes are still stored but nobody is notified.
     */
    var statusUpdateListener: ElementStatusUpdateListener? = null

    open val isLegacyElement = false

    // isCompleted property with a listener which will notify statusUpdateListener on element status change
    var isCompleted: Boolean = false
        set(value) {
            // The field is assigned before notifying, so a listener that reads isCompleted sees
            // the new value. It notifies on every assignment, even when the value does not change.
            field = value
            statusUpdateListener?.onElementStatusUpdated(value)
        }

    /**
     * Returns the number of seconds for which verification of this element remains locked.
     */
    abstract val verificationLockedRemainingSeconds: Long

    abstract fun initElement(verificationContext: VerificationContext)

    /**
    * Implement the logic of any interaction that has to happen to the element.
     * @param hostActivity
    */
    abstract fun launchElementAction(hostActivity: Activity)

    /**
     * Handles activity result.
     * @param hostActivity: within this activity, the activityForResult for this element has been finished
     * @param requestCode: requestCode used to finish the activityForResult call, in case the element uses different request codes for different activities
     * @param data: result of activityForResult call
     * @return true if result was handled by this element
     */
    abstract fun handleActivityResult(hostActivity: Activity, requestCode: Int, data: Intent): Boolean

    /**
     * Serialisation errors are passed on to the caller instead of being handled here.
     */
    @Throws(JSONException::class)
    abstract fun toVerificationJson(): JSONObject?

    /**
     * Does nothing by default; override it only when the element has work to stop.
     */
    open fun cancelElement() { }
}
