/*
 * Shows the result of identity verification and reports how the flow ended. It takes its manager
 * from the SDK, shows a progress view while verifyIdentity runs on an IO coroutine, and then swaps
 * in a success or failure screen on the main thread. verificationStatus is the state the pieces
 * share: it picks which screen to show, it survives recreation through the saved state, and
 * onBackPressed turns it into the finish status it reports. On a failure screen, the action button
 * either runs the check again in place or closes the activity and asks the manager to restart.
 */
package com.microblink.identityverification.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.microblink.blinkid.verify.R
import com.microblink.identityverification.IdentityVerificationSDK
import com.microblink.identityverification.manager.VerificationFinishStatus
import com.microblink.identityverification.manager.VerificationResultsContract
import com.microblink.identityverification.manager.config.api.strings.resString
import com.microblink.identityverification.manager.config.api.strings.screens.StringsVerificationScreen
import com.microblink.identityverification.result.verification.VerificationServiceStatus
import com.microblink.identityverification.util.getThemeBoolean
import com.microblink.identityverification.util.getThemeColor
import com.microblink.identityverification.util.getThemeResourceId
import com.microblink.identityverification.util.setBackgroundAndForegroundTint
import com.microblink.identityverification.util.setHeightFromThemeOrWrapContent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class VerificationResultActivity: AppCompatActivity() {

    companion object {
        /**
         * Bundle key for verificationStatus, so a recreated activity shows the same result instead
         * of verifying again.
         */
        private const val STATE_VERIFICATION_SERVICE_STATUS = "STATE_VERIFICATION_SERVICE_STATUS"

        /**
         * Base length in milliseconds for both screens' animations: the scale-up gets 666 ms
         * (0.666 × 1000) and each fade gets 333 ms, so about 999 ms in all.
         */
        private const val SUCCESS_ANIMATION_DURATION = 1000L
    }

    /**
     * Assigned in onCreate only after a manager was found, so it must not be read on the
     * no-manager path.
     */
    private lateinit var strings : StringsVerificationScreen
    /**
     * Null when the SDK has no flow manager; every report goes through ?., so with no manager
     * nothing is reported.
     */
    private var manager: VerificationResultsContract.Manager? = null
    /**
     * Null while no result exists, either because the check is still running or has not started;
     * SUCCESSFUL, CHECK_FAILED or NO_NETWORK_CONNECTION once one is known.
     */
    private var verificationStatus: VerificationServiceStatus? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val manager = IdentityVerificationSDK.getVerificationFlowManager()?.verificationResultsManager
        this.manager = manager
        if (manager == null) {
            // With no manager and no status, onBackPressed reports nothing and only closes the
            // activity.
            onBackPressed()
            return
        }

        // The theme is applied before setContentView so the inflated layout and the theme
        // attributes read later use it.
        setAndCheckTheme(manager.getTheme(), R.attr.mbVerifyThemeVerificationScreenBase, "MBIdentityVerificationTheme.VerificationScreenBase")

        this.strings = manager.getStrings()

        // Screenshots stay allowed when there is no flow manager or context.
        val areScreenshotsDisabled = IdentityVerificationSDK.getVerificationFlowManager()?.getVerifyContext()?.areScreenshotsDisabled ?: false
        if (areScreenshotsDisabled) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        setContentView(R.layout.activity_verify_result)

        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        title = resString(strings.title)

        // This is null on first creation, so a check starts. If the activity is recreated after a
        // success, it is SUCCESSFUL and the success screen is rebuilt without calling
        // verifyIdentity again.
        verificationStatus = savedInstanceState?.getSerializable(STATE_VERIFICATION_SERVICE_STATUS) as VerificationServiceStatus?
        when (verificationStatus) {
            VerificationServiceStatus.SUCCESSFUL -> showSuccessScreen(findViewById(R.id.verifyRoot))
            VerificationServiceStatus.NO_NETWORK_CONNECTION,
            VerificationServiceStatus.CHECK_FAILED -> {
                // The when branch has already matched a non-null status here.
                showFailedScreen(findViewById(R.id.verifyRoot), verificationStatus!!)
            }
            else -> runVerificationCheck()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null status is saved too, so recreation during a running check starts a new check.
        outState.putSerializable(STATE_VERIFICATION_SERVICE_STATUS, verificationStatus)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow goes through the same reporting as the system back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Maps the current status to a finish status before the activity closes. No result yet means
     * CANCELLED; any other enum value reports nothing.
     */
    override fun onBackPressed() {
        val vss = verificationStatus
        if (vss == null) {
            manager?.onVerificationFinished(VerificationFinishStatus.CANCELLED)
        } else {
            when (vss) {
                VerificationServiceStatus.NO_NETWORK_CONNECTION -> manager?.onVerificationFinished(VerificationFinishStatus.FAIL_NO_NETWORK_CONNECTION)
                VerificationServiceStatus.CHECK_FAILED -> manager?.onVerificationFinished(VerificationFinishStatus.FAIL_CHECK_FAILED)
                VerificationServiceStatus.SUCCESSFUL -> manager?.onVerificationFinished(VerificationFinishStatus.SUCCESS)
                else -> { }
            }
        }
        // Called last, so the manager hears the outcome before the activity finishes.
        super.onBackPressed()
    }

    private fun runVerificationCheck() {
        // A retry drops the failure it replaces, so back or recreation during the new check does
        // not report or restore it.
        verificationStatus = null
        runOnUiThread {
            // The old failure screen or progress view is removed first, because showProgress adds
            // to the root rather than replacing it.
            findViewById<FrameLayout>(R.id.verifyRoot).removeAllViews()
            showProgress(findViewById(R.id.verifyRoot))
        }

        // verifyIdentity runs off the main thread. The result is applied on Main, and a status
        // other than the three handled ones leaves the progress view in place. The check belongs
        // to this activity: once it is destroyed, its result is no longer applied.
        lifecycleScope.launch(Dispatchers.IO) {
            // The manager is read again inside the coroutine; if it is null, no result is set and
            // the progress view stays.
            val manager = this@VerificationResultActivity.manager ?: return@launch
            // This is written on an IO thread, while onBackPressed and onSaveInstanceState read it
            // on the main thread.
            verificationStatus = manager.verifyIdentity()
            withContext(Dispatchers.Main) {
                when (verificationStatus) {
                    VerificationServiceStatus.SUCCESSFUL -> {
                        showSuccessScreen(findViewById(R.id.verifyRoot))
                    }
                    VerificationServiceStatus.CHECK_FAILED,
                    VerificationServiceStatus.NO_NETWORK_CONNECTION -> {
                        showFailedScreen(findViewById(R.id.verifyRoot), verificationStatus!!)
                    }
                    else -> { }
                }
            }
        }
    }

    private fun showProgress(root: FrameLayout) {
        // With attachToRoot true, inflate returns the root, so the lookup below searches the whole
        // root.
        val progressScreen = layoutInflater
            .inflate(R.layout.identity_verification_progress, root, true)

        progressScreen.findViewById<TextView>(R.id.tvProgressLabel).apply {
            text = resString(strings.labelVerificationProgressBar)
        }
    }

    private fun showSuccessScreen(root: FrameLayout) {
        // Only the toolbar arrow is hidden; the system back button still reports SUCCESS through
        // onBackPressed.
        if (getThemeBoolean(R.attr.mbVerifyHideBackButtonOnVerificationSuccess, false)) {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }

        // Drops the progress view, or an earlier screen restored after recreation.
        root.removeAllViews()

        val successScreen = layoutInflater
            .inflate(R.layout.identity_verification_result_success, root, true)

        val successDrawable = ContextCompat.getDrawable(
            root.context,
            getThemeResourceId(R.attr.mbVerifyResultsIconSuccessDrawable)
        )
        // Only a LayerDrawable gets the success color and white passed to the tint helper; any
        // other drawable is shown as the theme gives it.
        if (successDrawable is LayerDrawable) {
            successDrawable.setBackgroundAndForegroundTint(
                getThemeColor(R.attr.mbVerifySuccessColor),
                ContextCompat.getColor(root.context, R.color.mb_verify_white)
            )
        }
        successScreen.findViewById<ImageView>(R.id.ivSuccess).apply {
            setImageDrawable(successDrawable)
        }

        // With no owner details, the face image is set to null and the greeting falls back to the
        // default user name.
        val documentOwnerDetails = manager?.getDocumentOwnerDetails(this)
        successScreen.findViewById<ImageView>(R.id.ivIdFace).apply {
            setImageBitmap(documentOwnerDetails?.faceBitmap)
        }

        successScreen.findViewById<TextView>(R.id.tvGreeting).apply {
            // The template must resolve to non-null and take one format argument, for example "Hi
            // %s" with the default name when the owner's name is blank.
            val greeting = resString(strings.verificationSuccessGreetingTemplate)!!
            val userName = documentOwnerDetails?.name?.takeIf { it.isNotBlank() } ?: resString(strings.defaultGreetingUserName)
            text = greeting.format(userName)
        }

        successScreen.findViewById<TextView>(R.id.tvMessage).apply {
            text = resString(strings.verificationSuccessMessage)
        }

        // The Done button gets its listener and text only after the animation ends, so taps while
        // it is fading in do nothing.
        startAnimation(
            onAnimationDone = {
                successScreen.findViewById<Button>(R.id.btnDone).apply {
                    setOnClickListener {
                        // Reports SUCCESS directly and finishes, without going through
                        // onBackPressed.
                        manager?.onVerificationFinished(VerificationFinishStatus.SUCCESS)
                        finish()
                    }
                    text = resString(strings.btnDone)
                    setHeightFromThemeOrWrapContent(R.attr.mbVerifyButtonHeight)
                }
            },
            successScreen.findViewById<ImageView>(R.id.ivSuccess),
            successScreen.findViewById<TextView>(R.id.tvGreeting),
            successScreen.findViewById<TextView>(R.id.tvMessage),
            successScreen.findViewById<Button>(R.id.btnDone)
        )
    }

    /**
     * The parameter shadows the field of the same name; the screen is built from the value passed
     * in.
     */
    private fun showFailedScreen(root: FrameLayout, verificationStatus: VerificationServiceStatus) {
        root.removeAllViews()

        val failScreen = layoutInflater
            .inflate(R.layout.identity_verification_result_failed, root, true)

        val failDrawable = ContextCompat.getDrawable(
            root.context,
            getThemeResourceId(R.attr.mbVerifyResultsIconFailDrawable)
        )
        if (failDrawable is LayerDrawable) {
            failDrawable.setBackgroundAndForegroundTint(
                getThemeColor(R.attr.mbVerifyErrorColor),
                ContextCompat.getColor(root.context, R.color.mb_verify_white)
            )
        }
        failScreen.findViewById<ImageView>(R.id.ivFail).apply {
            setImageDrawable(failDrawable)
        }

        when (verificationStatus) {
            VerificationServiceStatus.NO_NETWORK_CONNECTION -> {
                failScreen.findViewById<TextView>(R.id.tvMessage).apply {
                    text = resString(strings.verificationFailedNoNetworkMessage)
                }
                failScreen.findViewById<Button>(R.id.btnFailedAction).apply {
                    text = resString(strings.btnRetry)
                    setHeightFromThemeOrWrapContent(R.attr.mbVerifyButtonHeight)
                }
            }
            VerificationServiceStatus.CHECK_FAILED -> {
                failScreen.findViewById<TextView>(R.id.tvMessage).apply {
                    text = resString(strings.verificationFailedCheckMessage)
                }
                failScreen.findViewById<Button>(R.id.btnFailedAction).apply {
                    text = resString(strings.btnStartAgain)
                    setHeightFromThemeOrWrapContent(R.attr.mbVerifyButtonHeight)
                }
            }
            else -> {
                // Only the two failure statuses have a failure screen; passing SUCCESSFUL throws.
                throw IllegalStateException("Cannot handle ${verificationStatus.name}")
            }
        }

        startAnimation(
            onAnimationDone = {
                failScreen.findViewById<Button>(R.id.btnFailedAction).apply {
                    // As on the success screen, the listener is attached only once the animation
                    // has finished.
                    setOnClickListener {
                        when (verificationStatus) {
                            VerificationServiceStatus.NO_NETWORK_CONNECTION -> {
                                // Retrying keeps this activity and clears the status, so back
                                // during the new check reports CANCELLED.
                                runVerificationCheck()
                            }
                            VerificationServiceStatus.CHECK_FAILED -> {
                                // Finishing here skips onBackPressed, so no finish status is
                                // reported for CHECK_FAILED before the restart request.
                                finish()
                                manager?.onVerificationRestartRequested()
                            }
                            VerificationServiceStatus.SUCCESSFUL -> {
                                // Not reachable in practice, because a SUCCESSFUL status already
                                // threw while the screen was being built.
                                throw IllegalStateException("Verification has been successful")
                            }
                        }
                    }
                }
            },
            failScreen.findViewById<ImageView>(R.id.ivFail),
            failScreen.findViewById<TextView>(R.id.tvMessage),
            failScreen.findViewById<Button>(R.id.btnFailedAction)
        )
    }

    /**
     * Pops scaleView from 0 through 1.2 back to 1, then fades fadeInViews from transparent to
     * opaque, and calls onAnimationDone when the whole set ends.
     */
    private fun startAnimation(onAnimationDone: () -> Unit, scaleView: View, vararg fadeInViews: View) {
        // The view starts at scale 0 so it does not show at full size before the animator begins.
        scaleView.scaleX = 0f
        scaleView.scaleY = 0f

        val scaleUpAnimationDuration = (0.666 * SUCCESS_ANIMATION_DURATION).toLong()
        val scaleXAnimator = ObjectAnimator.ofFloat(scaleView, "scaleX", 0f, 1.2f, 1f).apply {
            duration = scaleUpAnimationDuration
        }
        val scaleYAnimator = ObjectAnimator.ofFloat(scaleView, "scaleY", 0f, 1.2f, 1f).apply {
            duration = scaleUpAnimationDuration
        }

        val fadeInAnimationDuration = (0.333 * SUCCESS_ANIMATION_DURATION).toLong()
        val viewAlphaAnimators = fadeInViews.map { view ->
            view.alpha = 0f
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
                duration = fadeInAnimationDuration
            }
        }

        val animation = AnimatorSet().apply {
            playTogether(scaleXAnimator, scaleYAnimator)
            // Ties all fades together, so when the first one is chained after scaleX below, every
            // fade starts at about 666 ms.
            playTogether(*viewAlphaAnimators.toTypedArray())
            // fade-ins start only after the scale-up has finished
            if (viewAlphaAnimators.isNotEmpty()) {
                // With no fade views, only the scale-up runs and the callback fires after 666 ms.
                playSequentially(scaleXAnimator, viewAlphaAnimators.first())
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // This fires once, after the last animator in the set has ended.
                    onAnimationDone.invoke()
                }
            })
        }
        animation.start()
    }
}
