/*
 * Shows the scan steps that the flow manager supplies, along with a themed main illustration, a
 * main message and a verify button. On attach it fetches the manager from IdentityVerificationSDK.
 * Once the view exists, it wires the button and inflates one row per ScanStep into the container.
 * Row clicks and the button forward to the manager, and the manager calls back through stepUpdated
 * and setVerifyButtonEnabled to refresh the view. An updated step is looked up by its index in
 * scanStepsViews, so rows must stay in the order that getScanSteps returned them.
 */
package com.microblink.identityverification.fragment

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.microblink.blinkid.verify.R
import com.microblink.identityverification.IdentityVerificationSDK
import com.microblink.identityverification.manager.VerificationFlowContract
import com.microblink.identityverification.manager.view.ScanStep
import com.microblink.identityverification.util.getThemeColor
import com.microblink.identityverification.util.getThemeResourceId
import com.microblink.identityverification.util.setBackgroundAndForegroundTint
import com.microblink.identityverification.util.setHeightFromThemeOrWrapContent

internal class ScanStepsFragment : Fragment(), VerificationFlowContract.StepsSubview {

    private var flowManager: VerificationFlowContract.Manager? = null
    private val scanStepsViews: MutableList<View> = mutableListOf()

    /**
     * Posts to the main looper, so stepUpdated may be called from any thread.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mb_identity_verification_fragment_scan_steps, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Read again on every attach. A null holder leaves null, which every later use tolerates.
        flowManager = IdentityVerificationSDK.getVerificationFlowManager()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnVerify = view.findViewById<Button>(R.id.btnVerify)
        btnVerify.setOnClickListener {
            flowManager?.verifyButtonClicked()
        }
        // Without a manager the button starts disabled, and setVerifyButtonEnabled can change it
        // later.
        btnVerify.isEnabled = flowManager?.isVerifyButtonEnabled() ?: false
        btnVerify.setHeightFromThemeOrWrapContent(R.attr.mbVerifyButtonHeight)

        setupStrings(view)
        setupMainIllustration(view)
        populateScanSteps(view)
    }

    private fun setupStrings(root: View) {
        // Without a manager the layout's own texts stay in place.
        val scanStepsStrings = flowManager?.strings ?: return
        root.findViewById<TextView>(R.id.tvMainMessage).setText(scanStepsStrings.mainLabel)
        root.findViewById<Button>(R.id.btnVerify).setText(scanStepsStrings.btnVerify)
    }

    private fun setupMainIllustration(root: View) {
        requireContext().let { context ->
            val drawable = ContextCompat.getDrawable(context,
                    context.getThemeResourceId(R.attr.mbVerifyMainIllustrationDrawable)
            )
            (drawable as? LayerDrawable)?.let {
                // Reached only for a LayerDrawable, and any other drawable is set as loaded.
                val foregroundColor = ContextCompat.getColor(context, R.color.mb_verify_primary_text)
                val backgroundColor = context.getThemeColor(R.attr.mbVerifyPrimaryColor)
                it.setBackgroundAndForegroundTint(backgroundColor, foregroundColor)
            }
            root.findViewById<ImageView>(R.id.ivMainIllustration).setImageDrawable(drawable)
        }
    }

    private fun populateScanSteps(root: View) {
        val scanStepsViews = mutableListOf<View>()
        // A null manager or a null step list leaves the container empty and clears scanStepsViews.
        flowManager?.let { flowManager ->
            flowManager.getScanSteps(requireContext())?.forEach { scanStep ->
                val scanStepView = layoutInflater.inflate(R.layout.scan_step,
                        view?.findViewById(R.id.scanStepsContainer),
                        false
                )

                scanStepView.setOnClickListener {
                    // Reads the field at click time rather than the captured local, so a manager
                    // replaced by a later onAttach is the one called.
                    this.flowManager?.stepClicked(scanStep)
                }

                scanStep.applyToView(scanStepView)
                root.findViewById<LinearLayout>(R.id.scanStepsContainer).addView(scanStepView)
                scanStepsViews.add(scanStepView)
            }
        }

        // Replace rather than append, so a recreated view does not keep rows from its previous
        // view at lower indices.
        this.scanStepsViews.clear()
        this.scanStepsViews.addAll(scanStepsViews)
    }

    override fun stepUpdated(step: ScanStep) {
        // apply the update on the main thread
        handler.post {
            // step.index must lie within the rows populated for the current view.
            step.applyToView(scanStepsViews[step.index])
        }
    }

    override fun setVerifyButtonEnabled(enabled: Boolean) {
        // Does nothing when the view is not yet created or already destroyed.
        view?.findViewById<Button>(R.id.btnVerify)?.isEnabled = enabled
    }

}
