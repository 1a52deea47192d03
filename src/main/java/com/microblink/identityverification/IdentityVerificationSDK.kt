/*
 * Starts an identity verification: it registers the Microblink license, builds a flow manager from
 * the given configuration and launches the main verification activity. All shared state is the
 * companion's single nullable manager. startVerification replaces it, clearState nulls it, and
 * isVerificationActive and the lockVerification option read it. Locking only takes effect after
 * startVerification and before clearState.
 */
package com.microblink.identityverification

import android.content.Context
import android.content.Intent

import com.microblink.MicroblinkSDK
import com.microblink.identityverification.activity.MainVerificationActivity
import com.microblink.identityverification.manager.VerificationFlowManager
import com.microblink.identityverification.manager.config.toVerificationFlowConfiguration
import com.microblink.identityverification.manager.config.api.IdentityVerificationConfiguration
import com.microblink.identityverification.manager.config.api.MicroblinkLicense
import com.microblink.identityverification.manager.config.api.MicroblinkLicenseFile
import com.microblink.identityverification.manager.config.api.MicroblinkLicenseKey
import com.microblink.intent.IntentDataTransferMode

class IdentityVerificationSDK {

    companion object {

        /**
         * Non-null from startVerification until clearState. A second startVerification overwrites
         * the previous manager without clearing it first.
         */
        private var verificationFlowManager: VerificationFlowManager? = null

        val flowOptions: VerificationFlowOptions = object : VerificationFlowOptions {

            override fun lockVerification(periodSeconds: Long) {
                // The safe call means a lock request is silently dropped when no verification is
                // running.
                getVerificationFlowManager()?.onVerificationLocked(periodSeconds)
            }
        }

        @JvmStatic
        fun startVerification(
            context: Context,
            configuration: IdentityVerificationConfiguration
        ) {
            // Runs before the manager is built and the activity started, so the license, trial
            // warning flag and transfer mode are already set when the flow begins.
            initMicroblinkSdk(context.applicationContext, configuration.microblinkLicense)
            val verificationFlowConfiguration =
                configuration.toVerificationFlowConfiguration(context.applicationContext)

            verificationFlowManager = VerificationFlowManager(verificationFlowConfiguration)

            val intent = Intent(context, MainVerificationActivity::class.java)
            context.startActivity(intent)
        }

        private fun initMicroblinkSdk(
            context: Context,
            microblinkLicense: MicroblinkLicense
        ) {
            // Copied into a local val so the null checks below can smart-cast it to a non-null
            // licensee.
            val optionalLicensee = microblinkLicense.licensee
            // Applied for every license type, before the type-specific branch.
            MicroblinkSDK.setShowTrialLicenseWarning(microblinkLicense.showTrialLicenseKeyWarning)

            // Any other license subtype matches neither branch, so no key or file is set. The
            // trial warning flag and the transfer mode are still applied.
            when (microblinkLicense) {
                is MicroblinkLicenseKey -> {
                    if (optionalLicensee == null) {
                        MicroblinkSDK.setLicenseKey(
                            microblinkLicense.licenseKey,
                            context
                        )
                    } else {
                        MicroblinkSDK.setLicenseKey(
                            microblinkLicense.licenseKey,
                            optionalLicensee,
                            context
                        )
                    }
                }
                is MicroblinkLicenseFile -> {
                    if (optionalLicensee == null) {
                        MicroblinkSDK.setLicenseFile(
                            microblinkLicense.licenseFilePath,
                            context
                        )
                    } else {
                        MicroblinkSDK.setLicenseFile(
                            microblinkLicense.licenseFilePath,
                            optionalLicensee,
                            context
                        )
                    }
                }
            }

            // Reapplied on every startVerification call, after the license.
            MicroblinkSDK.setIntentDataTransferMode(IntentDataTransferMode.PERSISTED_OPTIMISED)
        }

        internal fun clearState() {
            verificationFlowManager = null
        }

        /**
         * True from startVerification until clearState nulls the manager.
         */
        fun isVerificationActive(): Boolean = getVerificationFlowManager() != null

        internal fun getVerificationFlowManager(): VerificationFlowManager? = verificationFlowManager

        /**
         * Contract behind flowOptions: a caller can lock the current verification without touching
         * the manager directly.
         */
        interface VerificationFlowOptions {

            /**
             * Locks the running verification for the given period.
             * @param periodSeconds lock period in seconds
             */
            fun lockVerification(periodSeconds: Long)
        }
    }

}
