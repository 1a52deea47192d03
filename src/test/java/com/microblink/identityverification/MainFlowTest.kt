/*
 * Robolectric tests of the main verification flow against a local HTTP server started for each
 * test. start builds a configuration, installs its manager through startBehindLicence, opens
 * MainVerificationActivity and, by default, waits for a session token. confirmDocument and
 * completeFaceScan finish the two steps, and verify opens the result screen from the intent the
 * main screen started. The server is stopped and restarted on the same port to cut the network or
 * to make earlier tokens unknown. waitUntil is used for anything that finishes off the main
 * looper, and settle for animations that must end before a button responds.
 */
package com.microblink.identityverification

import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.microblink.activity.DocumentScanActivity
import com.microblink.blinkid.verify.R
import com.microblink.identityverification.activity.DocumentResultActivity
import com.microblink.identityverification.activity.MainVerificationActivity
import com.microblink.identityverification.activity.VerificationResultActivity
import com.microblink.identityverification.faceteconnector.LivenessResult
import com.microblink.identityverification.manager.DefaultVerificationContext
import com.microblink.identityverification.manager.VerificationFlowManager
import com.microblink.identityverification.manager.config.api.BlinkIdScanStep
import com.microblink.identityverification.manager.config.api.DocumentResultListener
import com.microblink.identityverification.manager.config.api.IdentityVerificationConfiguration
import com.microblink.identityverification.manager.config.api.VerificationLockedCloseButtonClickListener
import com.microblink.identityverification.manager.config.api.service.VerificationServiceSettings
import com.microblink.identityverification.manager.config.api.strings.IdentityVerificationStrings
import com.microblink.identityverification.manager.config.api.strings.screens.StringsMainScreen
import com.microblink.identityverification.manager.config.api.strings.screens.StringsVerificationScreen
import com.microblink.identityverification.manager.config.api.theme.IdentityVerificationTheme
import com.microblink.identityverification.manager.config.verifyelements.FaceTecEnrollCallbacks
import com.microblink.identityverification.manager.config.verifyelements.FaceTecLivenessCheckElement
import com.microblink.identityverification.manager.verification.OkHttpVerificationService
import com.microblink.identityverification.result.api.DocumentResult
import com.microblink.identityverification.result.api.VerificationFlowHandler
import com.microblink.identityverification.result.verification.VerificationServiceStatus
import java.awt.image.BufferedImage
import java.io.File
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer

/** Main flow, session token, verify screen, lock, cancel/finish, theme and strings. */
@RunWith(RobolectricTestRunner::class)
class MainFlowTest {
    /**
     * Holds face.png for confirmDocument and whatever scanDocument writes, and is emptied after
     * each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Replaced whenever a test restarts it on the old port; tearDown stops whichever instance is
     * current.
     */
    private lateinit var server: StandInServer
    private val finish = RecordingFinishListener()
    /**
     * Both are set by start; a test that calls start twice works with the second flow from then
     * on.
     */
    private lateinit var manager: VerificationFlowManager
    private lateinit var main: MainVerificationActivity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port; stopServer reads it back from url() so a later
        // server can reuse it.
        server = StandInServer.start(0)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(DocumentScanActivity.DOCUMENT_PROPERTY)
        IdentityVerificationSDK.clearState()
    }

    @Test
    fun blankTokenShowsNetworkDialogAndTryAgainFetchesTheTokenBehindTheLoadingScreen() {
        // Stopping the server before start makes the first token request fail; the port is kept
        // for the restart below.
        val port = stopServer()
        start(awaitToken = false)
        val dialog = awaitDialog()
        assertEquals(main.getString(R.string.mb_verify_dialog_network_error_message), dialog.text(android.R.id.message))
        assertEquals(View.GONE, loading().visibility)
        step(0).performClick()
        // Without a token the step starts nothing.
        assertNull(shadowOf(main).nextStartedActivityForResult)

        // Same port, so the URL already in the configuration reaches the new server.
        server = StandInServer.start(port)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the dialog runs its button on the main looper: one task at a time, until the request starts
        val looper = shadowOf(Looper.getMainLooper())
        // Runs one task at a time and stops once the loading screen shows, or when nothing is left
        // to run.
        while (loading().visibility != View.VISIBLE && !looper.isIdle) looper.runOneTask()
        assertEquals(View.VISIBLE, loading().visibility)
        // Still blank because the request is in flight; the loading screen covers the wait.
        assertTrue(manager.verificationContext.sessionToken.isBlank())
        waitUntil { manager.verificationContext.sessionToken.isNotBlank() }
        assertFalse(dialog.isShowing)
        assertEquals(View.GONE, loading().visibility)
        assertEquals(emptyList<String>(), finish.outcomes)
    }

    @Test
    fun httpErrorForTheTokenShowsNetworkDialogWhoseCloseCancelsOnce() {
        // A path the server does not serve answers the token request with an HTTP error instead of
        // a connection failure.
        start(configurationBuilder(server.url() + "/no-such-service", finish), awaitToken = false)
        // The negative button closes the dialog and cancels the flow.
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("canceled"), finish.outcomes)
        assertTrue(main.isFinishing)
        assertFalse(IdentityVerificationSDK.isVerificationActive())
    }

    @Test
    fun completedStepsEnableVerifyAndSuccessGreetsTheOwnerAndDoneReportsSuccess() {
        start()
        // The liveness step stays locked until the document step is done; confirming the document
        // opens it.
        assertEquals(listOf("open", "locked"), states())
        confirmDocument()
        assertEquals(listOf("done", "open"), states())
        assertFalse(verifyButton().isEnabled)
        completeFaceScan()
        assertEquals(listOf("done", "done"), states())
        assertTrue(verifyButton().isEnabled)

        val result = verify()
        waitUntil { result.findViewById<View>(R.id.tvGreeting) != null }
        settle()
        // The greeting is filled from firstName "ANA" in confirmDocument's document.
        assertEquals(result.getString(R.string.mb_verify_verification_success_greeting_template, "ANA"), result.text(R.id.tvGreeting))
        val face = (result.findViewById<ImageView>(R.id.ivIdFace).drawable as BitmapDrawable).bitmap
        // 8x6 is the size of the face.png written in confirmDocument, so the ID face shown is the
        // scanned one.
        assertEquals(listOf(8, 6), listOf(face.width, face.height))
        result.findViewById<Button>(R.id.btnDone).performClick()
        // Done reports one "success", finishes both screens and ends the flow.
        assertEquals(listOf("success"), finish.outcomes)
        assertTrue(result.isFinishing && main.isFinishing)
        assertFalse(IdentityVerificationSDK.isVerificationActive())
    }

    @Test
    fun noNetworkRetryRerunsTheCheckAndFailedCheckStartsAgainWithANewToken() {
        start()
        confirmDocument()
        completeFaceScan()
        val firstToken = manager.verificationContext.sessionToken
        val port = stopServer()
        val result = verify()
        // With the server down, the check fails as a network error whose button retries.
        awaitFailure(result, R.string.mb_verify_verification_failed_no_network_message, R.string.mb_verify_btn_retry)

        server = StandInServer.start(port) // a new server knows no earlier token: HTTP 401
        result.findViewById<Button>(R.id.btnFailedAction).performClick()
        // The retry reaches the new server, which refuses the old token, so the failure is now the
        // check itself, and its button starts again.
        awaitFailure(result, R.string.mb_verify_verification_failed_check_message, R.string.mb_verify_btn_start_again)
        result.findViewById<Button>(R.id.btnFailedAction).performClick()
        assertTrue(result.isFinishing)
        // Starting again resets both steps and fetches a fresh token, without reporting anything
        // to the finish listener.
        waitUntil { manager.verificationContext.sessionToken.isNotBlank() }
        assertNotEquals(firstToken, manager.verificationContext.sessionToken)
        assertEquals(listOf("open", "locked"), states())
        assertFalse(verifyButton().isEnabled)
        assertEquals(emptyList<String>(), finish.outcomes)

        // Back on the main screen cancels the flow, reporting "canceled".
        main.onBackPressed()
        assertEquals(listOf("canceled"), finish.outcomes)
        assertTrue(main.isFinishing)
    }

    @Test
    fun recreatedResultScreenRunsTheCheckAndTheClosedOneShowsNoResult() {
        start()
        confirmDocument()
        completeFaceScan()
        // A server that takes the check and never answers, until it is closed: both checks then fail.
        val silent = ServerSocket(stopServer())
        verifyButton().performClick()
        // The result screen runs the check when it is created, and the silent socket keeps that
        // request waiting.
        val screen = Robolectric.buildActivity(VerificationResultActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val closed = screen.get()
        // Recreating builds a new instance; closed keeps the old one, whose views must stay as
        // they were.
        screen.recreate()
        silent.close()
        // Closing the socket fails the waiting request, so the recreated screen shows the network
        // failure.
        awaitFailure(screen.get(), R.string.mb_verify_verification_failed_no_network_message, R.string.mb_verify_btn_retry)
        // Gives any late answer for the old instance time to be posted before the looper runs, so
        // the checks below see what it received.
        Thread.sleep(200)
        settle()
        assertNull(closed.text(R.id.tvMessage))
        assertEquals(closed.getString(R.string.mb_verify_label_verification_progress), closed.text(R.id.tvProgressLabel))
    }

    @Test
    fun backOnTheResultScreenReportsTheFailureShownOnce() {
        start()
        stopServer()
        // Built without the main screen's intent, the result screen still runs its check, which
        // fails because the server is down.
        val result = Robolectric.buildActivity(VerificationResultActivity::class.java).setup().get()
        awaitFailure(result, R.string.mb_verify_verification_failed_no_network_message, R.string.mb_verify_btn_retry)
        result.onBackPressed()
        // Back after a shown failure reports "failed" once and finishes the main screen as well.
        assertEquals(listOf("failed"), finish.outcomes)
        assertTrue(result.isFinishing && main.isFinishing)
    }

    @Test
    fun lockShowsTheLockedScreenWhoseCloseButtonCancelsAndCallsItsListener() {
        start()
        IdentityVerificationSDK.flowOptions.lockVerification(60)
        shadowOf(Looper.getMainLooper()).idle()
        // Without a close-button listener in the configuration, the locked screen keeps its close
        // button hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnVerificationLocked).visibility)

        val closeListener = object : VerificationLockedCloseButtonClickListener {
            override fun onVerificationLockedCloseButtonClicked() {
                finish.outcomes += "locked close"
            }
        }
        val strings = StringsMainScreen.Builder().verificationLockedMessage(R.string.mb_verify_msg_main)
            .btnVerificationLockedClose(R.string.mb_verify_btn_done).build()
        start(
            configurationBuilder(server.url(), finish).verificationLockedCloseButtonClickListener(closeListener)
                .strings(IdentityVerificationStrings.Builder().stringsMainScreen(strings).build())
        )
        // Before any lock the close button does not exist, so findViewById returns null.
        assertNull(main.findViewById<View>(R.id.btnVerificationLocked))
        IdentityVerificationSDK.flowOptions.lockVerification(60)
        shadowOf(Looper.getMainLooper()).idle()
        val close = main.findViewById<Button>(R.id.btnVerificationLocked)
        assertEquals(View.VISIBLE, close.visibility)
        // The locked message and button text come from the configured StringsMainScreen, not the
        // defaults.
        assertEquals(main.getString(R.string.mb_verify_msg_main), main.text(R.id.tvMessage))
        assertEquals(main.getString(R.string.mb_verify_btn_done), close.text.toString())
        close.performClick()
        // The finish listener hears "canceled" before the close-button listener is called.
        assertEquals(listOf("canceled", "locked close"), finish.outcomes)
        assertTrue(main.isFinishing)
        assertFalse(IdentityVerificationSDK.isVerificationActive())
    }

    @Test
    fun flowHandlerFromTheDocumentListenerPausesResumesAndCancels() {
        var handler: VerificationFlowHandler? = null
        val listener = object : DocumentResultListener {
            override fun onResultConfirmed(result: DocumentResult, flowHandler: VerificationFlowHandler) {
                handler = flowHandler
                // Pausing here finishes the main screen without reporting any outcome; the handler
                // stays usable.
                flowHandler.pauseVerificationFlow()
            }
        }
        start(configurationBuilder(server.url(), finish, BlinkIdScanStep.Builder().documentResultListener(listener).build()))
        confirmDocument()
        assertTrue(main.isFinishing)
        assertEquals(emptyList<String>(), finish.outcomes)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Resuming starts MainVerificationActivity from the given activity, and the screen rebuilt
        // from that intent keeps the finished document step.
        handler!!.resumeVerificationFlow(host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(MainVerificationActivity::class.java.name, intent.component!!.className)
        main = Robolectric.buildActivity(MainVerificationActivity::class.java, intent).setup().get()
        assertEquals(listOf("done", "open"), states())

        handler!!.cancelVerificationFlow()
        assertTrue(main.isFinishing)
        assertFalse(IdentityVerificationSDK.isVerificationActive())
        // After cancel the handler refuses to resume, throwing IllegalStateException.
        assertThrows(IllegalStateException::class.java) { handler!!.resumeVerificationFlow(host) }
    }

    @Test
    fun themeAndStringsReachTheScreensAndAThemeWithoutItsBaseIsRefused() {
        val strings = IdentityVerificationStrings.Builder()
            .stringsMainScreen(
                StringsMainScreen.Builder().title(R.string.mb_verify_step_title_id).mainLabel(R.string.mb_verify_msg_verification_locked)
                    .btnVerify(R.string.mb_verify_btn_confirm).loadingScreenText(R.string.mb_verify_step_start).build()
            )
            .stringsVerificationScreen(StringsVerificationScreen.Builder().title(R.string.mb_verify_title_document_result).build())
            .build()
        start(configurationBuilder(server.url(), finish).strings(strings))
        assertEquals(
            listOf(R.string.mb_verify_step_title_id, R.string.mb_verify_msg_verification_locked, R.string.mb_verify_btn_confirm, R.string.mb_verify_step_start)
                .map { main.getString(it) },
            listOf(main.title.toString(), main.text(R.id.tvMainMessage), verifyButton().text.toString(), main.text(R.id.tvLoadingScreen))
        )
        val result = Robolectric.buildActivity(VerificationResultActivity::class.java).setup().get()
        assertEquals(main.getString(R.string.mb_verify_title_document_result), result.title.toString())
        // Waits for the check to end and the progress label to leave the screen before the next
        // configuration is started.
        waitUntil { result.findViewById<View>(R.id.tvProgressLabel) == null }

        // Neither theme has the base its screen requires, so creating either screen must be
        // refused.
        val theme = IdentityVerificationTheme.Builder().mainScreenTheme(R.style.MBIdentityVerificationTheme)
            .verificationScreenTheme(R.style.MBIdentityVerificationTheme_MainScreenBase).build()
        startBehindLicence(configurationBuilder(server.url(), finish).theme(theme).build())
        for ((screen, base) in listOf(MainVerificationActivity::class.java to "MainScreenBase", VerificationResultActivity::class.java to "VerificationScreenBase")) {
            // create() alone is enough for the screen to check its theme and throw.
            val refused = assertThrows(IllegalStateException::class.java) { Robolectric.buildActivity(screen).create() }
            assertTrue(refused.message!!, refused.message!!.contains("MBIdentityVerificationTheme.$base"))
        }
    }

    @Test
    fun serviceClientAnswersCheckFailedWhenTheServerRefusesATamperedPayload() = runBlocking<Unit> {
        // The host activity is only created, not set up, which is enough for the service's calls
        // here.
        val context = DefaultVerificationContext().apply { hostActivity = Robolectric.buildActivity(Activity::class.java).get() }
        val service = OkHttpVerificationService(VerificationServiceSettings.Builder(server.url()).build(), context)
        context.sessionToken = service.getSessionToken(emptyList())
        val step = BlinkIdScanStep.Builder().build()
        // The document step's JSON without any scan is enough for the server to accept a check.
        val json = step.toElement(app, configurationBuilder(server.url(), documentStep = step).build()).toVerificationJson()!!
        assertEquals(VerificationServiceStatus.SUCCESSFUL, service.verifyIdentity(json.toString()))
        // originalData is a JSON string inside the payload; changing it makes the server refuse
        // the check, which the client reports as CHECK_FAILED.
        json.put("originalData", JSONObject(json.getString("originalData")).put("tampered", true).toString())
        assertEquals(VerificationServiceStatus.CHECK_FAILED, service.verifyIdentity(json.toString()))
    }

    private fun start(
        builder: IdentityVerificationConfiguration.Builder = configurationBuilder(server.url(), finish),
        awaitToken: Boolean = true
    ) {
        manager = startBehindLicence(builder.build())
        main = Robolectric.buildActivity(MainVerificationActivity::class.java).setup().get()
        // Tests that expect the token request to fail pass false, since a token would never
        // arrive.
        if (awaitToken) waitUntil { manager.verificationContext.sessionToken.isNotBlank() }
    }

    /** Stops the server and returns its port, so that a new server can take its place. */
    private fun stopServer(): Int = URL(server.url()).port.also { server.stop() }

    /** Scans a document with the stand-in camera and confirms it on the results screen. */
    private fun confirmDocument() {
        // The face entry names the file written into folder.root on the next line.
        val document = JSONObject()
            .put("classInfo", JSONObject().put("country", "HR").put("type", "ID"))
            .put("fields", JSONObject().put("firstName", "ANA").put("lastName", "HORVAT"))
            .put("images", JSONObject().put("face", "face.png"))
        ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", File(folder.root, "face.png"))
        scanDocument(main, folder.root, document)!!
            .findViewById<Button>(R.id.btnConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Completes the face-scan step the way its connector reports a verified liveness session. */
    private fun completeFaceScan() {
        // Relies on step 1 of the default configuration being a FaceTecLivenessCheckElement, or
        // the cast throws ClassCastException.
        FaceTecEnrollCallbacks(manager.element(1) as FaceTecLivenessCheckElement).onLivenessResult(LivenessResult.VERIFIED)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun verify(): VerificationResultActivity {
        verifyButton().performClick()
        // Robolectric only records the start, so the result screen is built from the recorded
        // intent.
        return Robolectric.buildActivity(VerificationResultActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun awaitFailure(result: Activity, message: Int, button: Int) {
        // Waits for the message, then settles the animations so the button text and its click are
        // ready.
        waitUntil { result.text(R.id.tvMessage) == result.getString(message) }
        settle()
        assertEquals(result.getString(button), result.text(R.id.btnFailedAction))
    }

    private fun awaitDialog(): AlertDialog {
        // Dialogs are shown from work that finishes off the main looper, so the test waits for the
        // latest one to be showing.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Runs the result screens' animations to their end, after which their buttons respond. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun step(index: Int): View = main.step(index)

    /**
     * The completed icon is checked first, so a finished step counts as done even if its start
     * label is still visible.
     */
    private fun states() = (0..1).map { step(it) }.map {
        when {
            it.findViewById<View>(R.id.ivStepCompletedIcon).visibility == View.VISIBLE -> "done"
            it.findViewById<View>(R.id.tvLabelStart).visibility == View.VISIBLE -> "open"
            else -> "locked"
        }
    }

    private fun loading() = main.findViewById<View>(R.id.loadingScreenContainer)

    private fun verifyButton() = main.findViewById<Button>(R.id.btnVerify)

    /**
     * Returns null instead of throwing when the view is not on screen, which the closed-screen and
     * lock checks rely on.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    private fun android.app.Dialog.text(id: Int) = findViewById<TextView>(id)?.text?.toString()
}
