package com.microblink.identityverification

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.microblink.InvalidLicenceKeyException
import com.microblink.blinkid.verify.R
import com.microblink.identityverification.activity.MainVerificationActivity
import com.microblink.identityverification.manager.LoadingScreenState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class StartVerificationTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start(0)
    }

    @After
    fun tearDown() {
        server.stop()
        IdentityVerificationSDK.clearState()
    }

    @Test
    fun startVerificationRefusesTheLicence() {
        val app = RuntimeEnvironment.getApplication()
        assertThrows(InvalidLicenceKeyException::class.java) {
            IdentityVerificationSDK.startVerification(app, configurationBuilder(server.url()).build())
        }
        assertFalse(IdentityVerificationSDK.isVerificationActive())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun mainScreenWithoutAFlowClosesItself() {
        // The system starts no further lifecycle step once onCreate has finished the screen.
        assertTrue(Robolectric.buildActivity(MainVerificationActivity::class.java).create().get().isFinishing)
    }

    @Test
    fun mainScreenListsBothStepsWithVerifyOff() {
        val manager = startBehindLicence(configurationBuilder(server.url()).build())
        val activity = Robolectric.buildActivity(MainVerificationActivity::class.java).setup().get()
        waitUntil { manager.verificationContext.sessionToken.isNotBlank() }
        assertEquals(LoadingScreenState.HIDDEN, manager.getLoadingScreenState())

        val steps = activity.findViewById<LinearLayout>(R.id.scanStepsContainer)
        assertEquals(2, steps.childCount)
        val titles = (0 until steps.childCount).map {
            steps.getChildAt(it).findViewById<TextView>(R.id.tvStepTitle).text.toString()
        }
        assertEquals(
            listOf(activity.getString(R.string.mb_verify_step_title_id), activity.getString(R.string.mb_verify_step_title_liveness)),
            titles
        )
        assertEquals(View.VISIBLE, steps.getChildAt(0).findViewById<View>(R.id.tvLabelStart).visibility)
        assertEquals(View.VISIBLE, steps.getChildAt(1).findViewById<View>(R.id.ivIconLock).visibility)
        assertFalse(activity.findViewById<Button>(R.id.btnVerify).isEnabled)
    }
}
