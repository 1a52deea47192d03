package com.microblink.identityverification.visage.manager.config.api

/**
 * Contains settings related to liveness limit.
 *
 * @property allowedNumberOfAttempts The number of unsuccessful sequential [LivenessCheckStep] executions allowed before reaching the limit.
 * Use [INFINITE] if you want no limits related to unsuccessful attempts.
 * Default is 3.
 * @property lockPeriodSeconds After the limit of unsuccessful [LivenessCheckStep] executions is reached, the period for which
 * the user will not be able to make any new attempts. This parameter is ignored if [INFINITE] is set for [allowedNumberOfAttempts].
 * Default is 24 hours.
 */
@Deprecated("")
data class LivenessLimitSettings(
    val allowedNumberOfAttempts: Int = 3,
    val lockPeriodSeconds: Int = 60 * 60 * 24
) {
    companion object {
        /**
         * Setting allowedNumberOfAttempts to 0 means no limit rather than no attempts. In that
         * case lockPeriodSeconds is ignored.
         */
        const val INFINITE = 0
    }
}
