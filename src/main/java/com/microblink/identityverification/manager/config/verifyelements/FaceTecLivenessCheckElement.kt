/*
 * Runs a face liveness check as one verification element. launchElementAction builds a
 * FaceTecConnector from the config, the themed customization, the shared callbacks and request
 * settings taken from the verification context, then starts enrollment. Results come back through
 * FaceTecEnrollCallbacks, which reads livenessResultListener, sets isFaceTecInProgress and
 * isCompleted, and uses reportLivenessResult and the two dialog builders defined here. initElement
 * must run before any launch or dialog, since these read the lateinit verification context. The
 * in-progress flag stops a second launch while a check is running.
 */
package com.microblink.identityverification.manager.config.verifyelements

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.util.Base64

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat

import com.facetec.sdk.FaceTecCancelButtonCustomization
import com.facetec.sdk.FaceTecCustomization
import com.facetec.sdk.FaceTecVocalGuidanceCustomization
import com.microblink.blinkid.verify.facetec.R
import com.microblink.identityverification.faceteconnector.FaceTecConfig
import com.microblink.identityverification.faceteconnector.FaceTecConnector
import com.microblink.identityverification.faceteconnector.FaceTecRequestTimeout
import com.microblink.identityverification.manager.VerificationContext
import com.microblink.identityverification.manager.config.api.FaceTecLivenessResultListener
import com.microblink.identityverification.manager.config.api.strings.steps.StringsVerificationStepView
import com.microblink.identityverification.manager.verification.UserAgentInfo
import com.microblink.identityverification.result.api.FaceTecLivenessResult
import com.microblink.identityverification.util.StylingUtils

import org.json.JSONObject

internal class FaceTecLivenessCheckElement(
    id: Int,
    internal val livenessResultListener: FaceTecLivenessResultListener?,
    private val faceTecConfig: FaceTecConfig,
    stepViewStrings: StringsVerificationStepView,
    private val facetecThemeId: Int
) : VerificationElement(id, stepViewStrings) {

    /**
     * Set only by initElement; a launch or dialog before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var verificationContext: VerificationContext
    /**
     * Replaced by a new instance on each launch and null until the first one, so cancelElement
     * does nothing before then.
     */
    private var faceTecConnector: FaceTecConnector? = null
    /**
     * One callbacks object serves the element for its whole life and is handed to every connector,
     * so its lastUserImage carries across launches until initialization clears it.
     */
    private val faceTecEnrollCallbacks = FaceTecEnrollCallbacks(this)

    /**
     * Set true right after the start call and set false by cancel or by the result callback; while
     * it is true, launchElementAction does nothing.
     */
    var isFaceTecInProgress = false

    override fun initElement(verificationContext: VerificationContext) {
        this.verificationContext = verificationContext
    }

    /**
     * Acts only when a connector has been built, and it clears the flag after asking the connector
     * to cancel, whatever tryCancel achieves.
     */
    override fun cancelElement() {
        faceTecConnector?.let {
            it.tryCancel()
            isFaceTecInProgress = false
        }
    }

    /**
     * Claims an activity result only when its request code is 1002, ignoring the data; every other
     * code returns false.
     */
    override fun handleActivityResult(hostActivity: Activity, requestCode: Int, data: Intent): Boolean =
        requestCode == 1002

    override fun launchElementAction(hostActivity: Activity) {
        if (isFaceTecInProgress) {
            return
        }
        // Turns the loading indicator on; the result callback turns it off on the main thread.
        statusUpdateListener?.onElementLoadingStatusChanged(true)

        // Headers are joined with map plus, which keeps the right-hand value on duplicate keys, so
        // an additional header with the same name replaces the session token or user agent entry.
        faceTecConnector = FaceTecConnector.Builder(faceTecConfig)
            .faceTecCustomization(updateFromTheme(FaceTecCustomization(), hostActivity))
            .callbacks(faceTecEnrollCallbacks)
            .additionalHeaders(
                mapOf(
                    "X-BlinkID-Verify-Verification-Session-Token" to verificationContext.sessionToken,
                    UserAgentInfo.HEADER_MB_USER_AGENT_INFO to UserAgentInfo.json(hostActivity)
                ) + verificationContext.additionalRequestHeaders
            )
            .publicKeyPins(verificationContext.publicKeyPins)
            .requestTimeout(
                with(verificationContext.requestTimeout) {
                    // Copies the context's three timeouts into the connector's own timeout type,
                    // in connect, write, read order.
                    FaceTecRequestTimeout(connectionTimeoutMillis, writeTimeoutMillis, readTimeoutMillis)
                }
            )
            .build()

        // Starts from the context's host activity, not the hostActivity argument used for theming
        // above.
        faceTecConnector?.startLivenessAndEnrollUser(verificationContext.hostActivity, false)
        isFaceTecInProgress = true
    }

    /**
     * This element never reports a lockout, so the remaining time is always zero.
     */
    override val verificationLockedRemainingSeconds: Long get() = 0

    internal fun reportLivenessResult(listener: FaceTecLivenessResultListener, userImageBase64: String) {
        // Decodes the Base64 text into bytes and then into a bitmap; if BitmapFactory cannot
        // decode the bytes it returns null and the listener is not called.
        val bytes = Base64.decode(userImageBase64, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { bitmap ->
            val faceTecResult = FaceTecLivenessResult(bitmap)
            listener.onLivenessCheckSuccess(faceTecResult)
        }
    }

    override fun toVerificationJson(): JSONObject? = null

    /**
     * Builds a dialog with a single close button but does not show it; callers set the message and
     * call show.
     */
    internal fun createInfoDialog() = AlertDialog.Builder(verificationContext.hostActivity)
        .setCancelable(true)
        .setPositiveButton(R.string.mb_verify_dialog_close_button_text) { dialog, _ -> dialog.dismiss() }

    /**
     * The positive button relaunches the check, which works only if isFaceTecInProgress was
     * cleared before the dialog appeared.
     */
    internal fun createTryAgainDialog() = AlertDialog.Builder(verificationContext.hostActivity)
        .setCancelable(true)
        .setPositiveButton(R.string.mb_verify_dialog_try_again_button_text) { dialog, _ ->
            launchElementAction(verificationContext.hostActivity)
            dialog.dismiss()
        }
        .setNegativeButton(R.string.mb_verify_dialog_close_button_text) { dialog, _ -> dialog.dismiss() }

    /**
     * Changes the given customization in place and returns that same object, resolving every theme
     * value through a ContextThemeWrapper built on facetecThemeId.
     */
    private fun updateFromTheme(customization :  FaceTecCustomization, context: Context): FaceTecCustomization {
        val wrapper = ContextThemeWrapper(context, facetecThemeId)
        val regularFont = StylingUtils.getThemeFont(wrapper, R.attr.mbVerifyFontRegular)
        val boldFont = StylingUtils.getThemeFont(wrapper, R.attr.mbVerifyFontMedium)
        val disabledColor = ContextCompat.getColor(wrapper, R.color.mb_verify_facetec_start_button_disabled_color)
        val primaryColor = StylingUtils.getThemeColor(wrapper, R.attr.facetecPrimaryColor)
        val loadingBarRailColor = StylingUtils.getThemeColor(wrapper, R.attr.facetecLoadingBarRailColor)
        val colorBlack7 = StylingUtils.getThemeColor(wrapper, R.attr.facetecSubtextColor)
        val colorBlack9 = StylingUtils.getThemeColor(wrapper, R.attr.facetecMainTextColor)
        val whiteColor = StylingUtils.getThemeColor(wrapper, R.attr.facetecButtonTextColor)
        val colorWhite9 = StylingUtils.getThemeColor(wrapper, R.attr.facetecFeedbackBarTextColor)
        val colorGreen7 = StylingUtils.getThemeColor(wrapper, R.attr.facetecFeedbackBarBackgroundColor)
        val progressColor = StylingUtils.getThemeColor(wrapper, R.attr.facetecOvalProgressColor)

        val successAnimationResource = StylingUtils.getThemeResourceId(wrapper, R.attr.facetecSuccessIconAnimated)
        val successStaticResource = StylingUtils.getThemeResourceId(wrapper, R.attr.facetecSuccessIconStatic)
        val retryScreenIdealImage = StylingUtils.getThemeResourceId(wrapper, R.attr.retryScreenIdealImage)

        val cornerRadius = StylingUtils.getThemeDimension(wrapper, R.attr.mbVerifyCornerRadius).toInt()
        // Vocal guidance is turned off whatever the theme says.
        customization.vocalGuidanceCustomization.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE

        // Stroke width and radial offset come from integer resources, not theme attributes, so the
        // theme cannot change them.
        val progressStrokeWidth = wrapper.resources.getInteger(R.integer.mb_verify_facetec_progress_stroke_width)
        val progressRadialOffset = wrapper.resources.getInteger(R.integer.mb_verify_facetec_progress_radial_offset)

        customization.frameCustomization.apply {
            backgroundColor = Color.WHITE
            borderColor = Color.WHITE
        }

        customization.overlayCustomization.apply {
            backgroundColor = Color.WHITE
            showBrandingImage = false
        }

        customization.guidanceCustomization.apply {
            backgroundColors = Color.WHITE

            // Ready Screen Look and Feel
            readyScreenHeaderTextColor = colorBlack9
            readyScreenSubtextTextColor = colorBlack7
            buttonBackgroundDisabledColor = disabledColor
            buttonBackgroundNormalColor = primaryColor

            // Retry Screen Look and Feel
            retryScreenHeaderTextColor = colorBlack9
            retryScreenSubtextTextColor = colorBlack7
            retryScreenImageBorderColor = Color.WHITE
            // this. is needed because the local val has the same name as the customization
            // property.
            this.retryScreenIdealImage = retryScreenIdealImage

            // Guidance Screen Text
            headerFont = boldFont
            subtextFont = regularFont
            buttonFont = regularFont
            readyScreenHeaderFont = boldFont
            readyScreenSubtextFont = regularFont
            retryScreenHeaderFont = boldFont
            retryScreenSubtextFont = regularFont

            // Buttons & Text Parts Corner Radius
            buttonCornerRadius = cornerRadius
            buttonTextNormalColor = whiteColor
            // Enabled and disabled button text share one color, so only the background color tells
            // the two states apart.
            buttonTextDisabledColor = whiteColor
            readyScreenTextBackgroundCornerRadius = cornerRadius
            retryScreenImageCornerRadius = 0

            // Camera Permissions
            cameraPermissionsScreenImage = R.drawable.mb_verify_facetec_ic_camera
            foregroundColor = colorBlack9
        }

        // Customize Activity Indicator Colors
        customization.resultScreenCustomization.apply {
            uploadProgressFillColor = primaryColor
            uploadProgressTrackColor = loadingBarRailColor

            customResultAnimationSuccess = successAnimationResource
            customStaticResultAnimationSuccess = successStaticResource
            // Unlike the success animations, the unsuccess animation is a fixed drawable and is
            // not taken from the theme.
            customResultAnimationUnsuccess = R.drawable.mb_verify_facetec_animated_unsuccess

            messageFont = regularFont

            backgroundColors = Color.WHITE
            foregroundColor = colorBlack7
        }

        // Customizing The Guiding Oval Look & Feel
        customization.ovalCustomization.apply {
            // Both oval progress colors come from the same theme value, so the progress is drawn
            // in a single color.
            progressColor1 = progressColor
            progressColor2 = progressColor
            strokeColor = Color.WHITE
            this.progressRadialOffset = progressRadialOffset
            this.progressStrokeWidth = progressStrokeWidth
        }

        // Cancel Button Customization
        customization.cancelButtonCustomization.apply {
            customImage = R.drawable.mb_verify_facetec_ic_close
            setCustomLocation(Rect(18, 18, 18, 18))
            setLocation(FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM)
        }

        customization.feedbackCustomization.apply {
            backgroundColors = colorGreen7
            textColor = colorWhite9
        }

        // Sets the loading/spinner custom image
        customization.resultScreenCustomization.customActivityIndicatorImage = -1

        return customization
    }
}
