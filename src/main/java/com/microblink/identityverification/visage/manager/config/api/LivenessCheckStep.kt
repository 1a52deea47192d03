/*
 * Describes a liveness check step and turns it into a verification element. The Builder collects
 * optional settings and fills defaults in build(), then passes them to the private constructor.
 * Later, toElement registers the liveness SDK license and configures a LivenessRecognizer from the
 * stored timeout and thresholds. It wraps that recognizer, together with the listener, the
 * strings, a LivenessLimitManager and the camera theme, in a LivenessCheckElement whose id is the
 * step's position in the configuration's step list.
 */
package com.microblink.identityverification.visage.manager.config.api

import android.content.Context
import androidx.annotation.StyleRes
import com.microblink.identityverification.manager.config.api.IdentityVerificationConfiguration
import com.microblink.identityverification.manager.config.api.LivenessStep
import com.microblink.identityverification.manager.config.verifyelements.VerificationElement
import com.microblink.identityverification.visage.R
import com.microblink.identityverification.visage.manager.config.api.strings.steps.StringsLivenessCheckStep
import com.microblink.identityverification.visage.manager.config.verifyelements.LivenessCheckElement
import com.microblink.identityverification.visage.manager.storage.LivenessLimitManager
import com.microblink.liveness.MicroblinkSDK
import com.microblink.liveness.entities.recognizers.liveness.LivenessRecognizer

/**
 * Instances come only from Builder, since the constructor is private; all settings are fixed once
 * built.
 */
@Deprecated("")
class LivenessCheckStep private constructor(
    val livenessLicenseKey: String,
    val livenessResultListener: LivenessResultListener?,
    val stringsLivenessCheckStep: StringsLivenessCheckStep,
    val numMsBeforeTimeout: Int,
    val livenessLimitSettings: LivenessLimitSettings,
    val faceSaturationThreshold: Float?,
    val trackingQualityThreshold: Float?,
    val frameQualityThreshold: Float?,
    @StyleRes val livenessDetectionCameraScreenTheme: Int
) : LivenessStep() {

    override fun toElement(
        context: Context, configuration: IdentityVerificationConfiguration
    ): VerificationElement {
        // Registers the liveness SDK license before the recognizer is created
        MicroblinkSDK.setLicenseKey(
            "LIVENESS_LICENSE_KEY_PLACEHOLDER",
            "com.microblink.liveness",
            context
        )
        // indexOf gives the step's position in the configured step list, or -1 if this step is not
        // in it; that number becomes the element id.
        val livenessStepIndex = configuration.verificationSteps.indexOf(this)
        return LivenessCheckElement(
            id = livenessStepIndex,
            livenessRecognizer = LivenessRecognizer(
                context,
                livenessLicenseKey
            ).apply {
                // The recognizer returns the face image and encodes it.
                this.setReturnFaceImage(true)
                this.setEncodeFaceImage(true)
                this.setNumMsBeforeTimeout(numMsBeforeTimeout)
                // Each threshold is set only when given; a null leaves the recognizer's own
                // setting in place.
                this@LivenessCheckStep.faceSaturationThreshold?.let { setFaceSaturationThreshold(it) }
                this@LivenessCheckStep.trackingQualityThreshold?.let { setTrackingQualityThreshold(it) }
                this@LivenessCheckStep.frameQualityThreshold?.let { setFrameQualityThreshold(it) }
            },
            livenessResultListener = this.livenessResultListener,
            stringsLivenessCheckStep = this.stringsLivenessCheckStep,
            livenessLimitManager = LivenessLimitManager(
                context, this.livenessLimitSettings
            ),
            livenessDetectionCameraScreenTheme = livenessDetectionCameraScreenTheme,
        )
    }

    @Deprecated("")
    class Builder(private val livenessLicenseKey: String) {

        /**
         * Every field starts null so that build() can tell an unset option from a set one and
         * supply its default.
         */
        private var livenessResultListener: LivenessResultListener? = null
        private var stringsLivenessCheckStep: StringsLivenessCheckStep? = null
        private var numMsBeforeTimeout: Int? = null
        private var livenessLimitSettings: LivenessLimitSettings? = null
        private var faceSaturationThreshold: Float? = null
        private var trackingQualityThreshold: Float? = null
        private var frameQualityThreshold: Float? = null
        /**
         * Kept apart from livenessLimitSettings so that it replaces only the lock period of
         * whichever settings are in effect at build time, whatever the call order.
         */
        private var livenessLimitLockPeriodSeconds: Int? = null
        private var livenessDetectionCameraScreenTheme: Int? = null

        /**
         * Passing null clears a listener set earlier; toElement hands the listener on to the
         * element.
         */
        fun livenessResultListener(livenessResultListener: LivenessResultListener?) = apply {
            this.livenessResultListener = livenessResultListener
        }

        /**
         * A null here makes build() fall back to default strings.
         */
        fun stringsLivenessCheckStep(stringsLivenessCheckStep: StringsLivenessCheckStep?) = apply {
            this.stringsLivenessCheckStep = stringsLivenessCheckStep
        }

        fun numMsBeforetimeout(numMsBeforeTimeout: Int) = apply {
            this.numMsBeforeTimeout = numMsBeforeTimeout
        }

        fun faceSaturationThreshold(faceSaturationThreshold: Float) = apply {
            this.faceSaturationThreshold = faceSaturationThreshold
        }

        fun trackingQualityThreshold(trackingQualityThreshold: Float) = apply {
            this.trackingQualityThreshold = trackingQualityThreshold
        }

        fun frameQualityThreshold(frameQualityThreshold: Float) = apply {
            this.frameQualityThreshold = frameQualityThreshold
        }

        fun livenessLimitSettings(livenessLimitSettings: LivenessLimitSettings) = apply {
            this.livenessLimitSettings = livenessLimitSettings
        }

        fun livenessLimitLockPeriodSeconds(livenessLimitLockPeriodSeconds: Int) = apply {
            this.livenessLimitLockPeriodSeconds = livenessLimitLockPeriodSeconds
        }

        fun livenessDetectionCameraScreenTheme(@StyleRes livenessDetectionCameraScreenTheme: Int) =
            apply {
                this.livenessDetectionCameraScreenTheme = livenessDetectionCameraScreenTheme
            }

        /**
         * Defaults cover unset values: default strings, a 20_000 ms timeout, and limit settings of
         * 3 attempts with an 86400-second lock. A lock period set on its own replaces the one in
         * the limit settings. The bundled camera screen theme is also used. Thresholds stay null.
         */
        fun build(): LivenessCheckStep {
            // For example, livenessLimitSettings(LivenessLimitSettings(5, 600)) with
            // livenessLimitLockPeriodSeconds(60) yields settings of 5 attempts and a 60-second
            // lock; with no lock period set, the 600 stays.
            return LivenessCheckStep(
                livenessLicenseKey = livenessLicenseKey,
                livenessResultListener = livenessResultListener,
                stringsLivenessCheckStep = stringsLivenessCheckStep
                    ?: StringsLivenessCheckStep.Builder().build(),
                numMsBeforeTimeout = numMsBeforeTimeout ?: 20_000,
                livenessLimitSettings = (livenessLimitSettings ?: LivenessLimitSettings()).let { settings ->
                    livenessLimitLockPeriodSeconds?.let { settings.copy(lockPeriodSeconds = it) } ?: settings
                },
                faceSaturationThreshold = faceSaturationThreshold,
                trackingQualityThreshold = trackingQualityThreshold,
                frameQualityThreshold = frameQualityThreshold,
                livenessDetectionCameraScreenTheme = livenessDetectionCameraScreenTheme
                    ?: R.style.MBIdentityVerificationLivenessDetectionCameraScreenTheme
            )
        }
    }
}
