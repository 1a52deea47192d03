package eu.ixtador.android

import android.app.Activity
import com.microblink.InvalidLicenceKeyException
import com.microblink.identityverification.IdentityVerificationSDK
import com.microblink.identityverification.activity.MainVerificationActivity
import com.microblink.identityverification.startBehindLicence
import com.microblink.identityverification.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class HostAppTest {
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
