package eu.ixtador.android

import android.app.Activity
import android.graphics.BitmapFactory
import android.util.Base64
import com.microblink.InvalidLicenceKeyException
import com.microblink.identityverification.IdentityVerificationSDK
import com.microblink.identityverification.activity.MainVerificationActivity
import com.microblink.identityverification.startBehindLicence
import com.microblink.identityverification.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class HostAppTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        System.setProperty("idv.verificationHost", server.url())
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("idv.verificationHost")
        IdentityVerificationSDK.clearState()
    }

    @Test
    fun startReachesTheLicenceRefusal() {
        assertThrows(InvalidLicenceKeyException::class.java) {
            Robolectric.buildActivity(MainActivity::class.java).setup()
        }
        assertFalse(IdentityVerificationSDK.isVerificationActive())
    }

    @Test
    fun finishedFlowHandsOnVerifiedWithTheDocumentAndTheSelfie() {
        val result = runVerifiedFlow(folder.root) {}

        assertEquals(VerificationStatus.VERIFIED.ordinal, result.getIntExtra(MainActivity.EXTRA_STATUS, -1))
        val info = result.getSerializableExtra(MainActivity.EXTRA_INFO) as Map<*, *>
        assertEquals("ANA", info["first_name"])
        assertEquals("HORVAT", info["last_name"])
        assertEquals("1990-05-17", info["date_of_birth"])
        assertEquals("2030-03-01", info["date_of_expiry"])
        assertEquals("false", info["date_of_expiry_permanent"])
        assertEquals("HR", info["country_name"])
        assertEquals("ID", info["document_type"])
        for (image in listOf("selfie_image", "face_image", "front_card_image", "back_card_image")) {
            assertNotNull(image, BitmapFactory.decodeByteArray(Base64.decode(info[image] as String, Base64.DEFAULT), 0, 1 shl 20))
        }
        assertNull(info["signature_image"])
    }

    @Test
    fun cancelledFlowHandsOnCanceled() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).get()
        val manager = startBehindLicence(launcher.buildConfiguration())
        val main = Robolectric.buildActivity(MainVerificationActivity::class.java).setup().get()
        waitUntil { manager.verificationContext.sessionToken.isNotBlank() }

        main.onBackPressed()

        assertEquals(Activity.RESULT_OK, shadowOf(launcher).resultCode)
        val result = shadowOf(launcher).resultIntent
        assertEquals(VerificationStatus.CANCELED.ordinal, result.getIntExtra(MainActivity.EXTRA_STATUS, -1))
        assertFalse(result.hasExtra(MainActivity.EXTRA_INFO))
        assertEquals(true, launcher.isFinishing)
    }
}
