/*
 * Hosts the identity-verification screen: on creation it gets the SDK's flow manager, registers
 * itself as the host and as the flow's view, applies the theme, and shows either the locked
 * fragment or the scan-steps fragment. After that the manager drives the UI through the
 * VerificationFlowContract.View callbacks: loading state, step updates, the verify button, the
 * network dialog and the lock screen. Back presses, the toolbar home button and activity results
 * go back to the manager. The manager reference is the shared state, and when the SDK has none the
 * activity finishes at once.
 */
package com.microblink.identityverification.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.microblink.blinkid.verify.R
import com.microblink.identityverification.IdentityVerificationSDK
import com.microblink.identityverification.fragment.ScanStepsFragment
import com.microblink.identityverification.fragment.VerificationLockedFragment
import com.microblink.identityverification.manager.LoadingScreenState
import com.microblink.identityverification.manager.VerificationFlowContract
import com.microblink.identityverification.manager.config.api.strings.resString
import com.microblink.identityverification.manager.view.ScanStep

import kotlinx.android.synthetic.main.activity_main_verify.*

internal class MainVerificationActivity : AppCompatActivity(), VerificationFlowContract.View {

    // Null until onCreate, and stays null when the SDK has no flow manager; every forwarded call
    // below then does nothing because of the safe calls.
    private var flowManager: VerificationFlowContract.Manager? = null

    // Created lazily and kept for the activity's lifetime, so step and button updates reach the
    // same instance that displayFragment put in the container.
    private val scanStepsFragment: ScanStepsFragment by lazy {
        ScanStepsFragment()
    }

    private val verificationLockedFragment: VerificationLockedFragment by lazy {
        VerificationLockedFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = IdentityVerificationSDK.getVerificationFlowManager()
        manager?.setHostActivity(this)
        flowManager = manager
        if (manager == null) {
            // No verification flow is available, close activity
            finish()
            return
        }

        // The theme is applied before setContentView so that the inflated layout resolves its
        // attributes against it.
        setAndCheckTheme(
            manager.getTheme(), R.attr.mbVerifyThemeMainScreenBase,
            "MBIdentityVerificationTheme.MainScreenBase"
        )

        if (IdentityVerificationSDK.getVerificationFlowManager()?.getVerifyContext()?.areScreenshotsDisabled == true) {
            // FLAG_SECURE blocks screenshots and screen recording of this window.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        setContentView(R.layout.activity_main_verify)
        // toolbar and tvLoadingScreen resolve through the synthetic layout import, so they can
        // only be used after setContentView.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupStrings()

        // The view is registered only after the layout is inflated, because the View callbacks
        // touch the toolbar, the loading container and the fragments.
        flowManager?.setVerificationFlowView(this)
        // A missing manager or value counts as 0L, so 30 remaining seconds opens the lock screen
        // while 0 opens the scan steps.
        if ((flowManager?.getVerificationLockedRemainingSeconds() ?: 0L) > 0L) {
            displayFragment(verificationLockedFragment)
        } else {
            displayFragment(scanStepsFragment)
        }
    }

    override fun onResume() {
        super.onResume()

        // Reapplies the manager's loading state on every resume; a null state leaves the current
        // visibility as it is.
        flowManager?.getLoadingScreenState()?.also {
            setLoadingScreenState(it)
        }
    }

    private fun setupStrings() {
        val strings = flowManager?.strings ?: return
        title = resString(strings.title)
        tvLoadingScreen.setText(strings.loadingScreenLabel)
    }

    private fun displayFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // replace removes whatever fragment is already in contentFragmentRoot, so only the lock
        // screen or the scan steps is shown at a time; commit schedules the change rather than
        // running it immediately.
        fragmentTransaction.replace(R.id.contentFragmentRoot, fragment)
        fragmentTransaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow enabled in onCreate goes through onBackPressed, so both paths end
                // in cancelRequested.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request and result codes are passed on unchanged, together with this activity, so
        // the manager can handle results of activities it started.
        flowManager?.onActivityResult(this, requestCode, resultCode, data)
    }

    // Back navigation is handed to the flow manager, which decides how to cancel the flow
    override fun onBackPressed() {
        // super is not called, so a back press never finishes the activity on its own here.
        flowManager?.cancelRequested()
    }

    override fun displayVerificationLockedUi(periodSeconds: Long) {
        displayFragment(verificationLockedFragment)
    }

    override fun displayNetworkNotAvailableDialog(onTryAgain: () -> Unit, onClose: () -> Unit) {
        // The dialog cannot be cancelled, so the user has to pick a button; each button runs its
        // callback first and then dismisses the dialog.
        AlertDialog.Builder(this)
            .setPositiveButton(R.string.mb_verify_dialog_try_again_button_text) { dialog, _ ->
                onTryAgain()
                dialog.dismiss()
            }
            .setMessage(R.string.mb_verify_dialog_network_error_message)
            .setNegativeButton(R.string.mb_verify_dialog_close_button_text) { dialog, _ ->
                onClose()
                dialog.dismiss()
            }
            .setCancelable(false)
            .show()
    }

    override fun setLoadingScreenState(state: LoadingScreenState) {
        // HIDDEN hides the overlay and keeps the toolbar, ELEMENT_LOADING shows the overlay and
        // hides the toolbar, and any other state shows both.
        setLoadingScreenVisible(state != LoadingScreenState.HIDDEN)
        setAppBarVisible(state != LoadingScreenState.ELEMENT_LOADING)
    }

    private fun setLoadingScreenVisible(visible: Boolean) {
        loadingScreenContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setAppBarVisible(visible: Boolean) {
        toolbar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun stepUpdated(step: ScanStep) {
        // Goes to the lazily created fragment, which is created here if it has not been displayed
        // yet.
        scanStepsFragment.stepUpdated(step)
    }

    override fun setVerifyButtonEnabled(enabled: Boolean) {
        scanStepsFragment.setVerifyButtonEnabled(enabled)
    }

}
