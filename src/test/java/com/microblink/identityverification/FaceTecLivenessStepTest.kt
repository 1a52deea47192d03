/*
 * Robolectric tests of the liveness step: clicking it, the licence and token checks, enrolling a
 * face scan, counting rejected attempts, and mapping each session status to a result and a dialog.
 * setUp starts a server, builds a flow whose second element is the liveness element, opens the
 * main screen and waits for a session token. Some tests click the step and use the connector that
 * the element builds; others build their own connector against the same server and feed scans
 * through its processor. Recorder and EndRecorder log callback calls and pass them on, so tests
 * can check both the order of events and the dialogs those events cause.
 */
package com.microblink.identityverification

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import com.microblink.blinkid.verify.R
import com.microblink.blinkid.verify.facetec.R as FR
import com.microblink.identityverification.activity.MainVerificationActivity
import com.microblink.identityverification.faceteconnector.FaceTecAPIClient
import com.microblink.identityverification.faceteconnector.FaceTecConfig
import com.microblink.identityverification.faceteconnector.FaceTecConnector
import com.microblink.identityverification.faceteconnector.LivenessResult
import com.microblink.identityverification.manager.LoadingScreenState
import com.microblink.identityverification.manager.VerificationFlowManager
import com.microblink.identityverification.manager.config.api.FaceTecLivenessResultListener
import com.microblink.identityverification.manager.config.api.FaceTecLivenessStep
import com.microblink.identityverification.manager.config.verifyelements.FaceTecEnrollCallbacks
import com.microblink.identityverification.manager.config.verifyelements.FaceTecLivenessCheckElement
import com.microblink.identityverification.result.api.FaceTecLivenessResult
import java.awt.image.BufferedImage
import java.io.File
import java.util.Collections
import javax.imageio.ImageIO
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.server.StandInServer

/** The face-scan liveness step, its connector and the public connector calls. */
@RunWith(RobolectricTestRunner::class)
class FaceTecLivenessStepTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: StandInServer
    /**
     * Records the flow's finish outcomes; tests expect it to stay empty after cancels and failed
     * liveness checks.
     */
    private val finish = RecordingFinishListener()
    /**
     * Every liveness result the step listener receives; only a verified scan is expected to add
     * one.
     */
    private val selfies = mutableListOf<FaceTecLivenessResult>()
    private lateinit var manager: VerificationFlowManager
    private lateinit var activity: MainVerificationActivity
    private lateinit var element: FaceTecLivenessCheckElement

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        val step = FaceTecLivenessStep.Builder().livenessResultListener(object : FaceTecLivenessResultListener {
            override fun onLivenessCheckSuccess(result: FaceTecLivenessResult) { selfies += result }
        }).build()
        manager = startBehindLicence(configurationBuilder(server.url(), finish, faceStep = step).build())
        activity = Robolectric.buildActivity(MainVerificationActivity::class.java).setup().get()
        waitUntil { manager.verificationContext.sessionToken.isNotBlank() }
        // The liveness element sits at index 1 of this flow, matching the second step view used in
        // the tests.
        element = manager.element(1) as FaceTecLivenessCheckElement
    }

    @After
    fun tearDown() {
        server.stop()
        // Clears the face camera property and the SDK state, so no test sees another test's
        // session.
        System.clearProperty("idv.camera.face")
        IdentityVerificationSDK.clearState()
    }

    @Test
    fun stepFetchesSessionTokenThenLicenceRefusalShowsUnavailableDialog_backWhileLoadingCancels() {
        val loading = activity.findViewById<View>(R.id.loadingScreenContainer)
        clickFaceStep()
        // Clicking shows the element loading screen while the session token is fetched.
        assertEquals(LoadingScreenState.ELEMENT_LOADING, manager.getLoadingScreenState())
        assertEquals(View.VISIBLE, loading.visibility)

        // Back after the token fetch, before the licence check reports: tryCancel turns it into a cancel.
        val initialization = connector().field("supervisorJob") as Job
        val end = System.currentTimeMillis() + 10_000
        while (initialization.children.any { it.isActive } && System.currentTimeMillis() < end) Thread.sleep(10)
        activity.onBackPressed()
        // Back hides the loading screen at once. Idling the looper three times gives any dialog or
        // finish a chance to appear before checking that none did.
        assertEquals(LoadingScreenState.HIDDEN, manager.getLoadingScreenState())
        repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(activity.isFinishing)
        assertEquals(emptyList<String>(), finish.outcomes)

        // Launched again: the token comes from <host>/facetec/session-token, the licence refuses.
        clickFaceStep()
        // The second click fetches a token, and the licence refusal ends in the unavailable dialog
        // with only a close button.
        val dialog = awaitDialog(null)
        assertDialog(dialog, FR.string.mb_verify_facetec_dialog_unavailable_verification_message, tryAgain = false)
        assertEquals(View.GONE, loading.visibility)
        assertFalse(element.isCompleted)
        assertFalse(element.isFaceTecInProgress)
        assertEquals(emptyList<String>(), finish.outcomes)
    }

    @Test
    fun enrollmentVerifiedCompletesStepAndHandsOnSelfie() {
        // The 40 by 30 size is checked below against the selfie handed to the step listener.
        val session = enrollWithElementConnector(picture(40, 30))
        waitUntil { element.isCompleted }
        assertEquals(listOf(40 to 30), selfies.map { it.faceImage.width to it.faceImage.height })
        assertTrue(session.isFinishing)
        shadowOf(Looper.getMainLooper()).idle()
        val stepView = activity.findViewById<LinearLayout>(R.id.scanStepsContainer).getChildAt(1)
        // After the looper is idled, the step view shows the scanned title and the loading screen
        // is hidden.
        assertEquals(activity.getString(R.string.mb_verify_step_title_liveness_scanned),
            stepView.findViewById<TextView>(R.id.tvStepTitle).text.toString())
        assertEquals(LoadingScreenState.HIDDEN, manager.getLoadingScreenState())
        // The scan was posted under the verification session of the flow (its header).
        assertEquals(true, (server.field("lastEnrollment") as Map<*, *>)[manager.verificationContext.sessionToken])
    }

    @Test
    fun rejectedScansUseUpAttemptsThenNotVerifiedDialog_tryAgainRelaunches() {
        // Text bytes stored under a png name, which the scans below treat as a rejected face.
        val face = file("face.png", "not a picture".toByteArray())
        // A separate connector with two attempts and the element's callbacks. Its processor is
        // wrapped so that every end call is recorded before being forwarded.
        val connector = FaceTecConnector.Builder(FaceTecConfig(server.url() + "/facetec", false))
            .callbacks(FaceTecEnrollCallbacks(element)).maxVerificationAttempts(2).build()
        val ends = mutableListOf<EndRecorder>()
        val processor = connector.processor("onSuccessfulEnrollSession").let { own ->
            FaceTecFaceScanProcessor { result, end -> own.processSessionResult(result, EndRecorder(end).also { ends += it }) }
        }

        // First rejection: an attempt is left, the session goes on (here: ends) without a dialog.
        val first = session(face, processor, connector.issuedToken())
        waitUntil { first.isFinishing }
        // Idling the looper lets any posted dialog appear before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        val second = session(face, processor, connector.issuedToken())
        // The second rejection uses up both attempts and shows the not-verified dialog with try
        // again; nothing is completed or handed on.
        val dialog = awaitDialog(null)
        assertDialog(dialog, FR.string.mb_verify_facetec_dialog_not_verified_message, tryAgain = true)
        assertTrue(second.isFinishing)
        assertFalse(element.isCompleted)
        assertEquals(emptyList<FaceTecLivenessResult>(), selfies)
        // Each rejection ends its session once: on with an attempt left, cancelled at the last one.
        assertEquals(listOf(listOf("proceed"), listOf("cancel")), ends.map { it.calls })

        // Try again relaunches the step, which meets the licence refusal and shows the unavailable
        // dialog with a close button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertDialog(awaitDialog(dialog), FR.string.mb_verify_facetec_dialog_unavailable_verification_message, false)
    }

    @Test
    fun serverDownGivesNetworkErrorOnEnrollmentAndOnTryAgain() {
        val face = picture(20, 20)
        clickFaceStep()
        // The first click ends in the licence dialog, which is dismissed; the token that click
        // obtained is kept before the server stops.
        val refused = awaitDialog(null).apply { dismiss() }
        val token = connector().issuedToken()
        server.stop()

        // Enrolling with the server stopped ends the session and shows the network error dialog
        // with try again.
        val session = session(face, connector().processor("onSuccessfulEnrollSession"), token)
        val dialog = awaitDialog(refused)
        assertDialog(dialog, R.string.mb_verify_dialog_network_error_message, tryAgain = true)
        assertTrue(session.isFinishing)
        assertFalse(element.isCompleted)
        assertEquals(emptyList<FaceTecLivenessResult>(), selfies)

        // Try again: now the session-token fetch fails.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertDialog(awaitDialog(dialog), R.string.mb_verify_dialog_network_error_message, tryAgain = true)
        assertEquals(LoadingScreenState.HIDDEN, manager.getLoadingScreenState())
    }

    @Test
    fun sessionStatusesMapToResultsAndDialogs() {
        // Recorder logs each result and then hands it to the element's enroll callbacks, so the
        // element also reacts with its dialogs.
        val recorder = Recorder(FaceTecEnrollCallbacks(element))
        val processor = FaceTecConnector.Builder(FaceTecConfig(server.url() + "/facetec", false))
            .callbacks(recorder).build().processor("onSuccessfulEnrollSession")
        // One status for each branch of the connector's status handling.
        val cases = listOf<Pair<FaceTecSessionStatus?, LivenessResult>>(
            FaceTecSessionStatus.TIMEOUT to LivenessResult.SESSION_TIMEOUT,
            FaceTecSessionStatus.USER_CANCELLED to LivenessResult.CANCELED_BY_USER,
            FaceTecSessionStatus.CAMERA_PERMISSION_DENIED to LivenessResult.CAMERA_ERROR,
            FaceTecSessionStatus.CONTEXT_SWITCH to LivenessResult.CONTEXT_SWITCH,
            FaceTecSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED to LivenessResult.NETWORK_ERROR,
            FaceTecSessionStatus.ENCRYPTION_KEY_INVALID to LivenessResult.CONFIG_KEYS_ERROR,
            null to LivenessResult.UNKNOWN_ERROR,
            FaceTecSessionStatus.GRACE_PERIOD_EXCEEDED to LivenessResult.GRACE_PERIOD_EXCEEDED,
            FaceTecSessionStatus.LOCKED_OUT to LivenessResult.LOCKED_OUT,
            FaceTecSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED to LivenessResult.ONLY_PORTRAIT_MODE_ALLOWED
        )
        // Maps each result to the expected message and to whether the positive button reads try
        // again. Results not listed here, cancel by user and context switch, must show no new
        // dialog.
        val dialogs = mapOf(
            LivenessResult.SESSION_TIMEOUT to (FR.string.mb_verify_facetec_dialog_session_timeout_message to true),
            LivenessResult.CAMERA_ERROR to (FR.string.mb_verify_facetec_dialog_unknown_error to true),
            LivenessResult.ONLY_PORTRAIT_MODE_ALLOWED to (FR.string.mb_verify_facetec_dialog_unknown_error to true),
            LivenessResult.UNKNOWN_ERROR to (FR.string.mb_verify_facetec_dialog_unknown_error to true),
            LivenessResult.NETWORK_ERROR to (R.string.mb_verify_dialog_network_error_message to true),
            LivenessResult.CONFIG_KEYS_ERROR to (FR.string.mb_verify_facetec_dialog_unavailable_verification_message to false),
            LivenessResult.GRACE_PERIOD_EXCEEDED to (FR.string.mb_verify_facetec_dialog_unavailable_verification_message to false),
            LivenessResult.LOCKED_OUT to (FR.string.mb_verify_facetec_dialog_locked_out_message to false)
        )
        for ((status, expected) in cases) {
            val before = ShadowAlertDialog.getLatestAlertDialog()
            val end = EndRecorder()
            // A session result carrying the given status and no scan data; a null status is
            // expected to map to UNKNOWN_ERROR.
            processor.processSessionResult(FaceTecSessionResult(status, "", arrayOf(), arrayOf(), "id"), end)
            shadowOf(Looper.getMainLooper()).idle()
            // Each status must give exactly one result event and end the session with a single
            // cancel.
            assertEquals("$status", listOf("$expected"), recorder.events.toList())
            assertEquals("$status", listOf("cancel"), end.calls)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            val (message, tryAgain) = dialogs[expected] ?: (null to false)
            // Without an expected message, the latest dialog must still be the one that existed
            // before this case.
            if (message == null) assertSame("$status", before, dialog) else assertDialog(dialog, message, tryAgain)
            // Dismissing the dialog and clearing the log lets each case start with no open dialog
            // and no events.
            dialog?.dismiss()
            recorder.events.clear()
        }
        assertFalse(element.isCompleted)
    }

    @Test
    fun livenessVerificationCountsAttemptsAcrossStartsUnlessReset() {
        // No element callbacks behind this recorder, so no dialogs appear; only the order of
        // events is checked.
        val recorder = Recorder()
        val connector = FaceTecConnector.Builder(FaceTecConfig(server.url() + "/facetec", false))
            .callbacks(recorder).maxVerificationAttempts(2).build()
        val processor = connector.processor("onSuccessfulLivenessSession")
        val app = activity.application
        val rejected = file("face.txt", "not a picture".toByteArray())

        // Not processed (a token the server never issued) with an attempt left: UNKNOWN_ERROR.
        session(rejected, processor, "never-issued")
        // Each session here logs the user image and then a result, two events per session.
        waitUntil { recorder.events.size == 2 }
        // Restarting without a reset logs init false and CONFIG_KEYS_ERROR, two more events.
        connector.startLivenessVerification(app, false) // licence refused; the count carries over
        waitUntil { recorder.events.size == 4 }
        // This second rejection reaches the limit of two, so it reports NOT_VERIFIED.
        session(rejected, processor, connector.issuedToken())
        waitUntil { recorder.events.size == 6 }
        assertEquals(listOf("image", "UNKNOWN_ERROR", "init false", "CONFIG_KEYS_ERROR", "image", "NOT_VERIFIED"),
            recorder.events.toList())

        // Restarting with reset zeroes the count but still logs init false and CONFIG_KEYS_ERROR,
        // events seven and eight.
        connector.startLivenessVerification(app, true) // resets the count
        waitUntil { recorder.events.size == 8 }
        val retried = session(rejected, processor, connector.issuedToken())
        // With an attempt left, this rejection adds only the image event and no result.
        waitUntil { retried.isFinishing }
        val verified = session(picture(10, 10), processor, connector.issuedToken())
        // The verified scan adds the image and VERIFIED, bringing the log to eleven events.
        waitUntil { recorder.events.size == 11 }
        assertEquals(listOf("init false", "CONFIG_KEYS_ERROR", "image", "image", "VERIFIED"), recorder.events.drop(6))
        assertTrue(verified.isFinishing)
    }

    // --- helpers ---

    private class Recorder(private val next: FaceTecConnector.LivenessCallbacks? = null) : FaceTecConnector.LivenessCallbacks {
        /**
         * Synchronized because waitUntil reads the list while callbacks may be adding to it from
         * another thread.
         */
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun onUserImage(userImageBase64: String) { events += "image"; next?.onUserImage(userImageBase64) }
        override fun onLivenessResult(result: LivenessResult) { events += "$result"; next?.onLivenessResult(result) }
        override fun onInitializationDone(status: Boolean) { events += "init $status"; next?.onInitializationDone(status) }
    }

    /**
     * Records proceed and cancel calls in order, and forwards them when a callback is wrapped.
     */
    private class EndRecorder(private val next: FaceTecFaceScanResultCallback? = null) : FaceTecFaceScanResultCallback {
        val calls = mutableListOf<String>()
        override fun proceedToNextStep(scanResultBlob: String) { calls += "proceed"; next?.proceedToNextStep(scanResultBlob) }
        override fun cancel() { calls += "cancel"; next?.cancel() }
    }

    private fun clickFaceStep() {
        activity.step(1).performClick()
    }

    /**
     * Reads the element's faceTecConnector field through the field helper; it is usable only after
     * a step click has built the connector.
     */
    private fun connector() = element.field("faceTecConnector") as FaceTecConnector

    private fun session(face: File, processor: FaceTecFaceScanProcessor, token: String) = faceScanSession(activity, face, processor, token)

    /** The element's own connector (built by the step click) enrolls the scan. */
    private fun enrollWithElementConnector(face: File): Activity {
        clickFaceStep()
        // The licence refusal dialog comes first and is dismissed before the session starts.
        awaitDialog(null).dismiss()
        return session(face, connector().processor("onSuccessfulEnrollSession"), connector().issuedToken())
    }

    private fun awaitDialog(previous: AlertDialog?): AlertDialog {
        // Waits for a showing dialog that is not previous, so a dialog left from an earlier step
        // is not taken for the new one.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== previous && it.isShowing } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun assertDialog(dialog: AlertDialog?, message: Int, tryAgain: Boolean) {
        assertEquals(activity.getString(message), shadowOf(dialog!!).message.toString())
        // The positive button reads try again for retryable errors and close otherwise.
        val positive = if (tryAgain) R.string.mb_verify_dialog_try_again_button_text else R.string.mb_verify_dialog_close_button_text
        assertEquals(activity.getString(positive), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
    }

    private fun file(name: String, bytes: ByteArray) = folder.newFile(name).apply { writeBytes(bytes) }

    /**
     * The file name carries the size, so pictures of different sizes get distinct files;
     * TemporaryFolder.newFile fails on a name that already exists.
     */
    private fun picture(width: Int, height: Int) = folder.newFile("face-${width}x$height.png").apply {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        // One coloured pixel in the centre; the rest of the image stays black.
        image.setRGB(width / 2, height / 2, 0xE0AC8C)
        ImageIO.write(image, "png", this)
    }
}
