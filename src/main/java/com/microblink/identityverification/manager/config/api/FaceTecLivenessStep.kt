package com.microblink.identityverification.manager.config.api

import android.content.Context

import com.microblink.blinkid.verify.facetec.R
import com.microblink.identityverification.faceteconnector.FaceTecConfig
import com.microblink.identityverification.manager.config.api.strings.steps.StringsVerificationStepView
import com.microblink.identityverification.manager.config.verifyelements.FaceTecLivenessCheckElement
import com.microblink.identityverification.manager.config.verifyelements.VerificationElement

/**
 * Configuration for FaceTec Liveness capture step.
 */
class FaceTecLivenessStep private constructor(
    /**
     * Result listener used to receive captured FaceTec liveness result.
     */
    private val livenessResultListener: FaceTecLivenessResultListener?,

    /**
     * Defines customized strings used in this step's view.
     */
    private val stepViewStrings: StringsVerificationStepView,

    /**
     * Set custom theme ID for FaceTec UI.
     */
    private val themeId: Int,

    /**
     * Defines whether FaceTec should be initialized in production mode.
     *
     * Default is initializing in development mode.
     */
    private val initializeInProduction: Boolean
) : LivenessStep() {

    /**
     * Each call creates a new FaceTecConfig from the current service host, so a changed host is
     * picked up on the next conversion.
     */
    override fun toElement(context: Context, configuration: IdentityVerificationConfiguration): VerificationElement {
        // Returns -1 if this instance is not in verificationSteps. If the step appears more than
        // once, it returns the first position.
        val verificationStepIndex = configuration.verificationSteps.indexOf(this)
        // The FaceTec path is appended by plain string concatenation. A host ending in "/"
        // therefore yields a doubled separator in the location.
        val baseUrl = configuration.verificationServiceSettings.verificationServiceHost

        return FaceTecLivenessCheckElement(
            id = verificationStepIndex,
            livenessResultListener = livenessResultListener,
            faceTecConfig = FaceTecConfig(baseUrl = baseUrl + FACETEC_LOCATION, initializeInProduction = initializeInProduction),
            stepViewStrings = stepViewStrings,
            facetecThemeId = themeId
        )
    }

    /**
     * Builder class for [FaceTecLivenessStep].
     */
    class Builder {
        private var livenessResultListener: FaceTecLivenessResultListener? = null
        private var stepViewStrings: StringsVerificationStepView = StringsVerificationStepView.LIVENESS_DEFAULT
        /**
         * The bundled theme is used unless facetecThemeId overrides it. Any style resource ID is
         * accepted without checks.
         */
        private var themeId: Int = R.style.MBIdentityVerificationFacetecLivenessTheme
        /**
         * FaceTec starts in development mode unless initializeInProductionMode(true) is called.
         */
        private var initializeInProduction: Boolean = false

        /**
         * Sets liveness result listener used to receive captured FaceTec liveness result.
         */
        fun livenessResultListener(livenessResultListener: FaceTecLivenessResultListener?) = apply {
            this.livenessResultListener = livenessResultListener
        }

        /**
         * Sets step view strings.
         */
        fun stepViewStrings(stepViewStrings: StringsVerificationStepView) = apply {
            this.stepViewStrings = stepViewStrings
        }

        /**
         * Sets custom theme ID for FaceTec UI.
         * [R.style.MBIdentityVerificationFacetecLivenessTheme] is set by default.
         */
        fun facetecThemeId(themeId: Int) = apply {
            this.themeId = themeId
        }

        /**
         * Defines whether FaceTec should be initialized in the production mode.
         */
        fun initializeInProductionMode(initializeInProduction: Boolean) = apply {
            this.initializeInProduction = initializeInProduction
        }

        /**
         * Builds [FaceTecLivenessStep] with provided configuration.
         */
        fun build(): FaceTecLivenessStep {
            return FaceTecLivenessStep(
                livenessResultListener = livenessResultListener,
                stepViewStrings = stepViewStrings,
                themeId = themeId,
                initializeInProduction = initializeInProduction
            )
        }
    }

    /**
     * Holds the path segment appended to the verification service host to build the FaceTec
     * location.
     */
    private companion object {
        private const val FACETEC_LOCATION = "/facetec"
    }
}
