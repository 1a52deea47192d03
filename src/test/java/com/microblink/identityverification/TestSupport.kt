package com.microblink.identityverification

import android.os.Looper
import com.microblink.identityverification.manager.VerificationFlowManager
import com.microblink.identityverification.manager.config.api.BlinkIdScanStep
import com.microblink.identityverification.manager.config.api.FaceTecLivenessStep
import com.microblink.identityverification.manager.config.api.IdentityVerificationConfiguration
import com.microblink.identityverification.manager.config.api.MicroblinkLicenseKey
import com.microblink.identityverification.manager.config.api.VerificationFinishListener
import com.microblink.identityverification.manager.config.api.service.VerificationServiceSettings
import com.microblink.identityverification.manager.config.toVerificationFlowConfiguration
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Records every outcome the flow reports. */
class RecordingFinishListener : VerificationFinishListener {
    val outcomes = mutableListOf<String>()
    override fun onVerificationSuccess() { outcomes += "success" }
    override fun onVerificationCanceled() { outcomes += "canceled" }
    override fun onVerificationFailed() { outcomes += "failed" }
}

fun configurationBuilder(
    host: String,
    listener: VerificationFinishListener = RecordingFinishListener(),
    documentStep: BlinkIdScanStep = BlinkIdScanStep.Builder().build(),
    faceStep: FaceTecLivenessStep = FaceTecLivenessStep.Builder().build()
): IdentityVerificationConfiguration.Builder =
    IdentityVerificationConfiguration.Builder(MicroblinkLicenseKey("no-key-is-valid"), listener)
        .verificationServiceSettings(VerificationServiceSettings.Builder(host).build())
        .verificationSteps(documentStep, faceStep)

/**
 * Does what startVerification does after its licence call: builds the flow manager and hands it
 * to the SDK. The caller then starts MainVerificationActivity.
 */
internal fun startBehindLicence(configuration: IdentityVerificationConfiguration): VerificationFlowManager {
    val context = RuntimeEnvironment.getApplication()
    val manager = VerificationFlowManager(configuration.toVerificationFlowConfiguration(context))
    IdentityVerificationSDK::class.java.getDeclaredField("verificationFlowManager").apply {
        isAccessible = true
        set(null, manager)
    }
    return manager
}

/** Runs the main looper until [condition] holds, letting background threads work in between. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("condition not reached in $timeoutMillis ms")
        Thread.sleep(20)
    }
}
