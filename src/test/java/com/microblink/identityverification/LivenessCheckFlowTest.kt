/*
 * Robolectric tests that drive the liveness step of the verification flow, with a document step
 * before it. startFlow builds the configuration, makes the document element through its own
 * toElement and the liveness element by hand, puts the manager into IdentityVerificationSDK's
 * static field and starts MainVerificationActivity. Tests finish the document step, write
 * synthetic PNG frames whose paths go into a system property, open LivenessActivity from the
 * intent the host started, and hand its result back. They then check listener outcomes, the step
 * row, the verification JSON and the lock. tearDown clears SDK state and both properties, because
 * a test must start from an empty flow.
 */
package com.microblink.identityverification

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import com.microblink.activity.DocumentScanActivity
import com.microblink.blinkid.verify.R
import com.microblink.identityverification.activity.DocumentResultActivity
import com.microblink.identityverification.activity.MainVerificationActivity
import com.microblink.identityverification.fragment.VerificationLockedFragment
import com.microblink.identityverification.manager.LoadingScreenState
import com.microblink.identityverification.manager.VerificationFlowManager
import com.microblink.identityverification.manager.config.VerificationFlowConfiguration
import com.microblink.identityverification.manager.config.api.BlinkIdScanStep
import com.microblink.identityverification.manager.config.api.IdentityVerificationConfiguration
import com.microblink.identityverification.manager.config.api.MicroblinkLicenseKey
import com.microblink.identityverification.manager.config.api.VerificationLockedCloseButtonClickListener
import com.microblink.identityverification.manager.config.api.service.VerificationServiceSettings
import com.microblink.identityverification.result.api.VerificationFlowHandler
import com.microblink.identityverification.visage.manager.config.api.LivenessCheckStep
import com.microblink.identityverification.visage.manager.config.api.LivenessLimitSettings
import com.microblink.identityverification.visage.manager.config.api.LivenessResultListener
import com.microblink.identityverification.visage.manager.config.verifyelements.LivenessCheckElement
import com.microblink.identityverification.visage.manager.storage.LivenessLimitManager
import com.microblink.identityverification.visage.result.api.LivenessResult
import com.microblink.liveness.activity.LivenessActivity
import com.microblink.liveness.entities.recognizers.liveness.LivenessRecognizer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import com.microblink.liveness.library.R as LR
import com.microblink.identityverification.visage.R as VR

/** The deprecated liveness step and the lock it causes. */
@RunWith(RobolectricTestRunner::class)
class LivenessCheckFlowTest {
    /**
     * Holds the generated frames and the scanned document's files, and is emptied after each test,
     * so frame names only need to be unique within one test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A getter rather than a stored value, so the application is looked up each time it is read
     * and never taken from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Reassigned by every startFlow call, so it always points at the element of the most recently
     * started flow.
     */
    private lateinit var liveness: LivenessCheckElement
    /**
     * Collects finish-listener outcomes such as "canceled", which the lock test compares as a
     * whole list.
     */
    private val finishListener = RecordingFinishListener()
    /**
     * Liveness listener calls in the order they arrive, so a test compares the whole sequence,
     * e.g. ["failed", "failed"] after two timed-out runs.
     */
    private val outcomes = mutableListOf<String>()
    private val livenessListener = object : LivenessResultListener {
        override fun onLivenessCheckSuccess(result: LivenessResult, flowHandler: VerificationFlowHandler) {
            // Records the face image size, so the test can tell that the 80x60 frames reached the
            // result.
            outcomes += "success ${result.faceImage.width}x${result.faceImage.height}"
        }
        override fun onLivenessCheckFailed() { outcomes += "failed" }
    }

    /**
     * System properties belong to the whole JVM, so a frame list or document left set here would
     * feed the next test's scanning screens.
     */
    @After
    fun tearDown() {
        IdentityVerificationSDK.clearState()
        System.clearProperty(DocumentScanActivity.DOCUMENT_PROPERTY)
        System.clearProperty(FRAMES)
    }

    @Test
    fun livenessStepRefusesItsLicence() {
        // build() accepts this key, and only toElement is expected to throw, so the licence is
        // checked when the element is made.
        val step = LivenessCheckStep.Builder("no-key-is-valid").build()
        assertThrows(IllegalArgumentException::class.java) { step.toElement(app, configuration(step)) }
    }

    @Test
    fun aliveRunFromFramesCompletesTheStepAndReachesTheListener() {
        // startFlow builds the liveness element itself with livenessElement, so the licence check
        // that refuses this key never runs here.
        val (manager, host) = startFlow(LivenessCheckStep.Builder("no-key-is-valid").livenessResultListener(livenessListener).build())
        // A legacy element turns session tokens off: nothing to wait for.
        assertFalse(manager.verificationContext.shouldUseSessionToken)
        // With no token to fetch, the loading screen is never shown and the steps can be used at
        // once.
        assertEquals(LoadingScreenState.HIDDEN, manager.getLoadingScreenState())
        completeDocumentStep(host)

        // An open face followed by the same face with the eye band darkened; the screen gives the
        // blink instruction while it reads these.
        seeFrames(frame("face"), frame("blink", blink = true))
        val (started, scan) = openLiveness(host)
        // 150 ms of main-looper time is enough for the first frames to be processed and the
        // instruction text to be set. It is not enough for the run to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertEquals(host.getString(VR.string.mb_verify_liveness_overlay_instruction_blink), message(scan.get()))
        // Five seconds of looper time lets the run finish, so handBack finds the screen finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        handBack(host, started, scan)

        assertEquals(listOf("success 80x60"), outcomes)
        // Child 0 is the document step's row and child 1 the liveness row, in the order the
        // configuration lists the steps.
        val step = host.findViewById<LinearLayout>(R.id.scanStepsContainer).getChildAt(1)
        assertEquals(host.getString(R.string.mb_verify_step_title_liveness_scanned), step.findViewById<TextView>(R.id.tvStepTitle).text.toString())
        assertTrue(host.findViewById<Button>(R.id.btnVerify).isEnabled)
        // The liveness data is held as a JSON string under this key, so the check searches the
        // text instead of parsing it.
        assertTrue(liveness.toVerificationJson().getString(LivenessCheckElement.JSON_KEY_LIVENESS_DATA).contains("\"alive\":true"))
    }

    @Test
    fun failedRunsUpToTheLimitLockTheFlow() {
        var closeClicks = 0
        val close = object : VerificationLockedCloseButtonClickListener {
            override fun onVerificationLockedCloseButtonClicked() { closeClicks++ }
        }
        // Timeout 1000 ms; limit 2 failed runs; lock 60 s. The loop below needs the 2 s of idle
        // time to pass the timeout, and expects the second failure to lock.
        val step = LivenessCheckStep.Builder("no-key-is-valid").livenessResultListener(livenessListener)
            .numMsBeforetimeout(1000).livenessLimitSettings(LivenessLimitSettings(2)).livenessLimitLockPeriodSeconds(60).build()
        val (manager, host) = startFlow(step, close)
        completeDocumentStep(host)
        // A single all-dark frame: the screen asks for better lighting and never finds a face, so
        // every run ends in the timeout.
        seeFrames(frame("dark", dark = true))

        // Back leaves the screen with RESULT_CANCELED: no attempt is counted.
        openLiveness(host).let { (started, scan) ->
            scan.get().findViewById<View>(LR.id.defaultBackButton).performClick()
            handBack(host, started, scan)
        }
        assertEquals(emptyList<String>(), outcomes)

        // Attempt 0 counts one failure out of two and does not lock (0 s remaining); attempt 1
        // reaches the limit and starts the 60 s lock.
        repeat(2) { attempt ->
            val (started, scan) = openLiveness(host)
            // Up to the first frame only: the error's pulse animation would move the clock on.
            repeat(20) { if (message(scan.get()).isEmpty()) shadowOf(Looper.getMainLooper()).runOneTask() }
            assertEquals(host.getString(VR.string.mb_verify_liveness_overlay_instruction_improve_lighting), message(scan.get()))
            // Two seconds is past the 1000 ms timeout, so the screen has switched to its timeout
            // message.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(host.getString(VR.string.mb_verify_liveness_overlay_timeout_message), message(scan.get()))
            // The timeout button ends the run as a failure, unlike Back above, which was not
            // counted.
            scan.get().findViewById<View>(LR.id.timeoutButton).performClick()
            handBack(host, started, scan)
            assertEquals(List(attempt + 1) { "failed" }, outcomes)
            assertEquals(if (attempt == 0) 0L else 60L, manager.getVerificationLockedRemainingSeconds())
        }
        // After the second failure the host replaces its content with the locked fragment, without
        // a new flow being started.
        assertTrue(shownFragment(host) is VerificationLockedFragment)

        // The configured close button cancels the flow and calls its listener.
        host.findViewById<Button>(R.id.btnVerificationLocked).performClick()
        // Cancelling reports exactly one "canceled" to the finish listener before the flow ends.
        assertEquals(listOf("canceled"), finishListener.outcomes)
        assertEquals(1, closeClicks)
        // The new flow below gets a newly built LivenessLimitManager, so the lock it shows must
        // come from state kept through the application context.
        assertFalse(IdentityVerificationSDK.isVerificationActive())

        // A new flow opens locked while the period lasts.
        assertTrue(shownFragment(startFlow(step).second) is VerificationLockedFragment)
    }

    @Test
    fun limitManagerCountsFailuresClearsOnSuccessAndLocksForItsPeriod() {
        // Three failures lock for one second; the 1L read after the third timeout comes from that
        // period.
        val manager = LivenessLimitManager(app, LivenessLimitSettings(3, 1))
        assertFalse(manager.onLivenessTimeout())
        assertFalse(manager.onLivenessTimeout())
        // A success resets the count: it takes three more timeouts, not one, to return true.
        manager.onLivenessCheckSuccess()
        assertFalse(manager.onLivenessTimeout())
        assertFalse(manager.onLivenessTimeout())
        // The third timeout in a row is the one that reports the lock.
        assertTrue(manager.onLivenessTimeout())
        assertEquals(1L, manager.getVerificationLockedRemainingSeconds())
        // The manager reads System.currentTimeMillis, the wall clock, which Robolectric's clock does not move.
        Thread.sleep(1000)
        // With the one-second period over, the remaining time reads 0.
        assertEquals(0L, manager.getVerificationLockedRemainingSeconds())
        // Counting starts again after a lock; a success ends a running lock.
        repeat(2) { assertFalse(manager.onLivenessTimeout()) }
        assertTrue(manager.onLivenessTimeout())
        // Calling success while a lock is running ends it at once.
        manager.onLivenessCheckSuccess()
        assertEquals(0L, manager.getVerificationLockedRemainingSeconds())

        // With INFINITE as the limit, timeouts are counted but never lock, whatever the lock
        // period is.
        val unlimited = LivenessLimitManager(app, LivenessLimitSettings(LivenessLimitSettings.INFINITE, 60))
        repeat(5) { assertFalse(unlimited.onLivenessTimeout()) }
        assertEquals(0L, unlimited.getVerificationLockedRemainingSeconds())
    }

    /**
     * Document step at index 0 and liveness at 1; the close-button listener is only set when one
     * is given, so by default the configuration has none.
     */
    private fun configuration(step: LivenessCheckStep, close: VerificationLockedCloseButtonClickListener? = null) =
        IdentityVerificationConfiguration.Builder(MicroblinkLicenseKey("no-key-is-valid"), finishListener)
            .verificationServiceSettings(VerificationServiceSettings.Builder("http://localhost:9").build())
            .verificationSteps(BlinkIdScanStep.Builder().build(), step)
            .apply { close?.let { verificationLockedCloseButtonClickListener(it) } }
            .build()

    /** What LivenessCheckStep.toElement builds after its licence call, around a recognizer from its CREATOR. */
    private fun livenessElement(step: LivenessCheckStep, configuration: IdentityVerificationConfiguration) =
        LivenessCheckElement(
            id = configuration.verificationSteps.indexOf(step),
            livenessRecognizer = LivenessRecognizer.CREATOR.createFromParcel(Parcel.obtain()).apply {
                // The result is asked for a face image, which the listener above reads for its
                // width and height.
                setReturnFaceImage(true)
                setEncodeFaceImage(true)
                setNumMsBeforeTimeout(step.numMsBeforeTimeout)
                // Each threshold is only set when the step has one, so otherwise the recognizer
                // keeps its own value.
                step.faceSaturationThreshold?.let { setFaceSaturationThreshold(it) }
                step.trackingQualityThreshold?.let { setTrackingQualityThreshold(it) }
                step.frameQualityThreshold?.let { setFrameQualityThreshold(it) }
            },
            livenessResultListener = step.livenessResultListener,
            stringsLivenessCheckStep = step.stringsLivenessCheckStep,
            livenessLimitManager = LivenessLimitManager(app, step.livenessLimitSettings),
            livenessDetectionCameraScreenTheme = step.livenessDetectionCameraScreenTheme
        )

    /** startBehindLicence, with the flow configuration assembled from the document step's element and ours. */
    private fun startFlow(
        step: LivenessCheckStep, close: VerificationLockedCloseButtonClickListener? = null
    ): Pair<VerificationFlowManager, MainVerificationActivity> {
        // Built once and used for both elements and the manager, so element ids and indexOf refer
        // to the same list of steps.
        val c = configuration(step, close)
        liveness = livenessElement(step, c)
        // The document element comes from its own toElement; the liveness one from
        // livenessElement, which leaves out the licence call.
        val elements = arrayOf(c.verificationSteps[0].toElement(app, c), liveness)
        val manager = VerificationFlowManager(VerificationFlowConfiguration(c.verificationServiceSettings, elements,
            c.verificationFinishListener, c.verificationLockedCloseButtonClickListener, c.theme, c.strings, c.areScreenshotsDisabled))
        // set(null, …) writes a static field; the activity built next takes this manager from
        // IdentityVerificationSDK.
        IdentityVerificationSDK::class.java.getDeclaredField("verificationFlowManager").apply {
            isAccessible = true
            set(null, manager)
        }
        val host = Robolectric.buildActivity(MainVerificationActivity::class.java).setup().get()
        // Runs the work that was posted during setup, so the step list is drawn before the test
        // clicks it.
        shadowOf(Looper.getMainLooper()).idle()
        return manager to host
    }

    private fun clickStep(host: Activity, index: Int) {
        host.step(index).performClick()
    }

    /** The document step through its scanning screen and the Confirm button of its results screen. */
    private fun completeDocumentStep(host: Activity) {
        val document = JSONObject("""{"classInfo":{"country":"HR","type":"ID"},"fields":{"firstName":"ANA","lastName":"HORVAT",
            "fullName":"ANA HORVAT","sex":"F","address":"ILICA 1","documentNumber":"112233445"},
            "dates":{"dateOfBirth":"1990-05-17","dateOfIssue":"2020-03-01","dateOfExpiry":"2030-03-01"}}""")
        scanDocument(host, folder.root, document)!!.findViewById<Button>(R.id.btnConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openLiveness(host: Activity): Pair<Intent, ActivityController<LivenessActivity>> {
        // Clicking an open step starts LivenessActivity for a result; Robolectric only records
        // that start, so the screen is built from the recorded intent.
        clickStep(host, 1)
        val started = shadowOf(host).nextStartedActivityForResult
        return started.intent to Robolectric.buildActivity(LivenessActivity::class.java, started.intent).setup()
    }

    /** Hands the finished screen's result to the host and closes the screen, as the system does. */
    private fun handBack(host: Activity, started: Intent, scan: ActivityController<LivenessActivity>) {
        // The result can only be handed over once the screen has finished, which setResult and
        // finish make the case.
        assertTrue(scan.get().isFinishing)
        shadowOf(host).receiveResult(started, shadowOf(scan.get()).resultCode, shadowOf(scan.get()).resultIntent)
        // Ends the screen's lifecycle the way the system would after it finishes, then runs what
        // the host posted on receiving the result.
        scan.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads whichever child of the switcher is showing now; the text is empty until the screen
     * sets its first message.
     */
    private fun message(scan: Activity) =
        (scan.findViewById<TextSwitcher>(LR.id.messageTextSwitcher).currentView as TextView).text.toString()

    private fun shownFragment(host: MainVerificationActivity) =
        host.supportFragmentManager.findFragmentById(R.id.contentFragmentRoot)

    /**
     * Frame paths joined with commas under FRAMES, so a path that contains a comma would be read
     * as two.
     */
    private fun seeFrames(vararg frames: File) = System.setProperty(FRAMES, frames.joinToString(",") { it.path })

    /** An 80x60 frame: grey, with a skin-coloured face ellipse; a blink darkens a band across it. */
    private fun frame(name: String, blink: Boolean = false, dark: Boolean = false): File {
        // Face ellipse centred at (40, 21.6) with radii 24 and 15. For example, (40, 21) gives dy
        // = -0.04, which is inside, and (10, 21) gives dx = -1.25, which is outside.
        val image = BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 60) for (x in 0 until 80) {
            val dx = (x - 40) / 24.0
            val dy = (y - 21.6) / 15.0
            val face = dx * dx + dy * dy <= 1
            // Branch order matters: a dark frame ignores the face, and the blink band (rows 19 to
            // 24) only darkens pixels inside the ellipse.
            image.setRGB(x, y, when {
                dark -> 0x101010
                face && blink && y in 19..24 -> 0x202020
                face -> 0xE0AC8C
                else -> 0x808080
            })
        }
        // TemporaryFolder.newFile throws if the name is already taken, so one test cannot make two
        // frames with the same name.
        return folder.newFile("$name.png").also { ImageIO.write(image, "png", it) }
    }

    private companion object {
        /**
         * Cleared in tearDown together with the document property.
         */
        const val FRAMES = "idv.camera.livenessFrames"
    }
}
