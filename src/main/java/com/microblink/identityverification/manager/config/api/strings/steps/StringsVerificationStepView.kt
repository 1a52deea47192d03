/*
 * Groups the string resource IDs a verification step view shows before and after completion, plus
 * a launch label that defaults to a shared start string; @JvmOverloads lets Java callers omit that
 * label.
 */
package com.microblink.identityverification.manager.config.api.strings.steps

import androidx.annotation.StringRes
import com.microblink.blinkid.verify.R

class StringsVerificationStepView @JvmOverloads constructor(
    @StringRes val initialTitle: Int,
    @StringRes val completedTitle: Int,
    @StringRes val initialMessage: Int,
    @StringRes val completedMessage: Int,
    @StringRes val launchLabel: Int = R.string.mb_verify_step_start
) {
    companion object {

        /**
         * Preset for a liveness step, keeping the default launch label.
         */
        val LIVENESS_DEFAULT = StringsVerificationStepView(
            initialTitle = R.string.mb_verify_step_title_liveness,
            completedTitle = R.string.mb_verify_step_title_liveness_scanned,
            initialMessage = R.string.mb_verify_step_message_liveness,
            completedMessage = R.string.mb_verify_step_message_liveness_scanned
        )
    }
}
