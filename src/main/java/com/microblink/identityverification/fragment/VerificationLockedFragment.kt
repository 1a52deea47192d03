/*
 * Shows the locked-verification screen: a message, a themed lock icon and an optional close
 * button. Its texts and button behaviour come from the verification flow manager. The manager is
 * fetched on attach, and all view setup runs in onActivityCreated, after the view has been
 * created. The close button is shown only when the manager asks for it, and it then forwards
 * clicks back to the manager. With no manager, the button is hidden and the layout's own texts
 * stay.
 */
package com.microblink.identityverification.fragment

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.microblink.blinkid.verify.R
import com.microblink.identityverification.IdentityVerificationSDK
import com.microblink.identityverification.manager.VerificationFlowContract
import com.microblink.identityverification.util.getThemeColor
import com.microblink.identityverification.util.getThemeResourceId
import com.microblink.identityverification.util.setBackgroundAndForegroundTint
import com.microblink.identityverification.util.setHeightFromThemeOrWrapContent

class VerificationLockedFragment : Fragment() {

    private var flowManager: VerificationFlowContract.Manager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mb_identity_verification_fragment_verification_locked, container,
                false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A null holder leaves null and every use below tolerates it.
        flowManager = IdentityVerificationSDK.getVerificationFlowManager()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A null manager makes this comparison false, so the button is hidden.
        if (flowManager?.shouldShowVerificationLockedCloseButton() == true) {
            // view!! relies on onCreateView having returned a view, since onActivityCreated runs
            // after it.
            view!!.findViewById<Button>(R.id.btnVerificationLocked).let {
                it.setOnClickListener { flowManager?.verificationLockedCloseButtonClicked() }
                it.visibility = View.VISIBLE
                it.setHeightFromThemeOrWrapContent(R.attr.mbVerifyButtonHeight)
            }
        } else {
            view!!.findViewById<Button>(R.id.btnVerificationLocked).visibility = View.GONE
        }
        setupStrings()
        setupIcon()
    }

    private fun setupStrings() {
        val verificationLockedStrings = flowManager?.strings ?: return
        view!!.findViewById<TextView>(R.id.tvMessage).setText(verificationLockedStrings.verificationLockedMessage)
        view!!.findViewById<Button>(R.id.btnVerificationLocked).setText(verificationLockedStrings.btnVerificationLockedClose)
    }

    private fun setupIcon() {
        requireContext().let { context ->
            val drawable = ContextCompat.getDrawable(
                    context,
                    context.getThemeResourceId(R.attr.mbVerifyVerificationLockedIconDrawable)
            )

            (drawable as? LayerDrawable)?.let {
                // Reached only for a LayerDrawable: the theme's error color goes to the foreground
                // and fixed white to the background.
                val foregroundColor = context.getThemeColor(R.attr.mbVerifyErrorColor)
                val backgroundColor = ContextCompat.getColor(context, R.color.mb_verify_white)
                it.setBackgroundAndForegroundTint(backgroundColor, foregroundColor)
            }

            // Set whether or not it was tinted, and a null drawable clears the image.
            view!!.findViewById<ImageView>(R.id.ivLocked).setImageDrawable(drawable)
        }
    }
}
