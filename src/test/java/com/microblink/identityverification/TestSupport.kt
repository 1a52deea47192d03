package com.microblink.identityverification

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult
import com.microblink.activity.DocumentScanActivity
import com.microblink.blinkid.verify.R
import com.microblink.identityverification.activity.DocumentResultActivity
import com.microblink.identityverification.faceteconnector.FaceTecAPIClient
import com.microblink.identityverification.faceteconnector.FaceTecConnector
import com.microblink.identityverification.manager.VerificationFlowManager
import com.microblink.identityverification.manager.config.api.BlinkIdScanStep
import com.microblink.identityverification.manager.config.api.FaceTecLivenessStep
import com.microblink.identityverification.manager.config.api.IdentityVerificationConfiguration
import com.microblink.identityverification.manager.config.api.MicroblinkLicenseKey
import com.microblink.identityverification.manager.config.api.VerificationFinishListener
import com.microblink.identityverification.manager.config.api.service.VerificationServiceSettings
import com.microblink.identityverification.manager.config.toVerificationFlowConfiguration
import com.microblink.identityverification.manager.config.verifyelements.VerificationElement
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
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

fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

internal fun VerificationFlowManager.element(index: Int) = (field("scanElements") as Array<*>)[index] as VerificationElement

fun Activity.step(index: Int): View = findViewById<LinearLayout>(R.id.scanStepsContainer).getChildAt(index)

/**
 * Taps the document step of [main], lets the stand-in camera see [document] (written to [folder], where its
 * images are) and hands the camera's result back. Returns the results screen, or null when none opened.
 */
internal fun scanDocument(main: Activity, folder: File, document: JSONObject, onScanScreen: (Activity) -> Unit = {}): DocumentResultActivity? {
    val file = File(folder, "document.json").apply { writeText(document.toString()) }
    System.setProperty(DocumentScanActivity.DOCUMENT_PROPERTY, file.path)
    main.step(0).performClick()
    val started = shadowOf(main).nextStartedActivityForResult
    assertEquals(started.intent, shadowOf(main).nextStartedActivity) // kept in both lists: take it off both
    val scanScreen = Robolectric.buildActivity(DocumentScanActivity::class.java, started.intent).setup().get()
    onScanScreen(scanScreen)
    shadowOf(main).receiveResult(started.intent, shadowOf(scanScreen).resultCode, shadowOf(scanScreen).resultIntent)
    val resultsIntent = shadowOf(main).nextStartedActivity ?: return null
    return Robolectric.buildActivity(DocumentResultActivity::class.java, resultsIntent).setup().get()
}

/** A face-scan session token from the server, fetched by the connector's own client. */
internal fun FaceTecConnector.issuedToken() =
    (field("faceTecClient") as FaceTecAPIClient).getInitializationParameters()!!.sessionToken!!

/** The processor the connector hands the SDK; [onSuccess] is the handler its start call picks. */
internal fun FaceTecConnector.processor(onSuccess: String): FaceTecFaceScanProcessor {
    val type = FaceTecConnector::class.java
    val handler = type.getDeclaredMethod(onSuccess, FaceTecSessionResult::class.java,
        FaceTecFaceScanResultCallback::class.java).apply { isAccessible = true }
    val callback: (FaceTecSessionResult, FaceTecFaceScanResultCallback) -> Unit = { r, c -> handler.invoke(this, r, c) }
    return type.getDeclaredMethod("createLivenessProcessor", Function2::class.java)
        .apply { isAccessible = true }.invoke(this, callback) as FaceTecFaceScanProcessor
}

/** Runs the face-scan session screen on [face] the way the connector launches it after a passed licence check. */
fun faceScanSession(host: Activity, face: File, processor: FaceTecFaceScanProcessor, token: String): Activity {
    System.setProperty("idv.camera.face", face.path)
    FaceTecSessionActivity.createAndLaunchSession(host, processor, token)
    return Robolectric.buildActivity(FaceTecSessionActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
}
