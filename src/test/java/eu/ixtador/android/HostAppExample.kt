package eu.ixtador.android

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.microblink.blinkid.verify.R
import com.microblink.identityverification.IdentityVerificationSDK
import com.microblink.identityverification.activity.MainVerificationActivity
import com.microblink.identityverification.activity.VerificationResultActivity
import com.microblink.identityverification.element
import com.microblink.identityverification.faceScanSession
import com.microblink.identityverification.faceteconnector.FaceTecConnector
import com.microblink.identityverification.field
import com.microblink.identityverification.issuedToken
import com.microblink.identityverification.processor
import com.microblink.identityverification.scanDocument
import com.microblink.identityverification.startBehindLicence
import com.microblink.identityverification.step
import com.microblink.identityverification.waitUntil
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.time.Duration
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.server.StandInServer

/**
 * The README's start: runs the stand-in server and the host app's launcher under Robolectric and prints what the
 * app shows and hands on. `mvn -B test -Dtest=HostAppExample -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
class HostAppExample {

    @Test
    fun run() {
        val server = StandInServer.start(Integer.getInteger("idv.serverPort", 0))
        System.setProperty("idv.verificationHost", server.url())
        println("stand-in server: ${server.url()}")
        try {
            try {
                Robolectric.buildActivity(MainActivity::class.java).setup()
            } catch (e: RuntimeException) {
                println("start: ${e.message}")
            }
            println("behind the licence, as the tests do:")
            val result = runVerifiedFlow(Files.createTempDirectory("idv").toFile()) { println("  $it") }
            println("hands on: status ${VerificationStatus.values()[result.getIntExtra(MainActivity.EXTRA_STATUS, -1)]}")
            (result.getSerializableExtra(MainActivity.EXTRA_INFO) as Map<*, *>?)?.forEach { (key, value) ->
                println("  $key = ${value?.toString()?.let { if (key.toString().endsWith("_image")) "<${it.length} Base64 chars>" else it }}")
            }
        } finally {
            server.stop()
            IdentityVerificationSDK.clearState()
        }
    }
}

/**
 * Runs the launcher's configuration behind the licence: scans and confirms a sample document, runs a face scan
 * through the face step's connector, verifies and taps Done. [show] gets what the screens show. Returns the
 * launcher's result.
 */
fun runVerifiedFlow(folder: File, show: (String) -> Unit): Intent {
    val launcher = Robolectric.buildActivity(MainActivity::class.java).get()
    val manager = startBehindLicence(launcher.buildConfiguration())
    val main = Robolectric.buildActivity(MainVerificationActivity::class.java).setup().get()
    waitUntil { manager.verificationContext.sessionToken.isNotBlank() }
    show("main screen: " + (0..1).joinToString { main.step(it).findViewById<TextView>(R.id.tvStepTitle).text })

    for (image in listOf("front", "back", "face")) {
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB).apply { setRGB(20, 15, 0xE0AC8C) }, "png", File(folder, "$image.png"))
    }
    val document = JSONObject("""{"classInfo":{"country":"HR","type":"ID"},
        "fields":{"firstName":"ANA","lastName":"HORVAT","address":"ILICA 1, ZAGREB","documentNumber":"112233445","sex":"F"},
        "dates":{"dateOfBirth":"1990-05-17","dateOfExpiry":"2030-03-01"},
        "images":{"front":"front.png","back":"back.png","face":"face.png"}}""")
    show("document camera sees ${File(folder, "document.json")}")
    val results = scanDocument(main, folder, document)!!
    show("results screen: " + results.findViewById<TextView>(R.id.tvTitle).text + ", " + results.findViewById<TextView>(R.id.tvSubtitle).text)
    results.findViewById<Button>(R.id.btnConfirm).performClick()

    main.step(1).performClick()
    waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
    val refusal = ShadowAlertDialog.getLatestAlertDialog()
    show("face step: " + shadowOf(refusal).message)
    refusal.dismiss()
    val connector = manager.element(1).field("faceTecConnector") as FaceTecConnector
    show("face-scan camera sees ${File(folder, "face.png")}")
    faceScanSession(main, File(folder, "face.png"), connector.processor("onSuccessfulEnrollSession"), connector.issuedToken())
    waitUntil { manager.isVerifyButtonEnabled() }
    show("main screen: " + (0..1).joinToString { main.step(it).findViewById<TextView>(R.id.tvStepTitle).text })

    main.findViewById<Button>(R.id.btnVerify).performClick()
    val verification = Robolectric.buildActivity(VerificationResultActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    waitUntil { verification.findViewById<Button>(R.id.btnDone) != null }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    show("verification screen: " + verification.findViewById<TextView>(R.id.tvGreeting).text)
    verification.findViewById<Button>(R.id.btnDone).performClick()
    return shadowOf(launcher).resultIntent
}
