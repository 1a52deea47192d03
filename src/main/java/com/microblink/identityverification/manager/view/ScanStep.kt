/*
 * ScanStep writes one step's index, state, title, message and launch label onto an inflated step
 * view. applyToView is the only public entry point: it sets the texts and their state-specific
 * text appearances, then derives a single state color from the theme. That color tints the number
 * or check mark, the start label or lock icon, and the borders of both the rectangle and the
 * circle backgrounds. The state is fixed at construction, so showing a step in a new state takes a
 * new ScanStep applied to the view.
 */
package com.microblink.identityverification.manager.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.microblink.blinkid.verify.R
import com.microblink.identityverification.util.getThemeColor
import com.microblink.identityverification.util.getThemeDimension
import com.microblink.identityverification.util.getThemeResourceId
import com.microblink.identityverification.util.setThemeImageWithColor
import com.microblink.identityverification.util.setTintCompat

internal class ScanStep(
    val index: Int,
    private val state: StepState,
    private val title: String,
    private val message: String,
    private val launchLabel: String
) {

    /**
     * Applies the scan step properties to the View that represents UI of it.
     * The applied UI is dependent on [state] of the view.
     *
     * @param view The view that represents this step.
     */
    fun applyToView(view: View) {
        val context = view.context
        val titleTv = view.findViewById<TextView>(R.id.tvStepTitle)
        val messageTv = view.findViewById<TextView>(R.id.tvStepMessage)
        setTitleAndMessageText(titleTv, messageTv)

        val startLabel = view.findViewById<TextView>(R.id.tvLabelStart)
        // The label text is set in every state; setStatusIndicator later decides whether it is
        // visible at all.
        startLabel.text = launchLabel
        // One color per state drives every tinted part below: ENABLED maps to the primary color,
        // DISABLED to the disabled step color and COMPLETED to the success color.
        val viewColor = getViewColor(context)

        // Each helper shows one view and hides its counterpart, so applying a step to a view that
        // was drawn in another state leaves no stale visibility behind.
        setStepCircleContent(context, view, viewColor)

        setStatusIndicator(context, view, viewColor)

        val bgColor = getBgColor(context)
        // The themed dimension is truncated to whole pixels because setStroke takes an Int, so a
        // width of 1.5 becomes 1.
        val borderWidth = context.getThemeDimension(R.attr.mbVerifyBorderWidth).toInt()

        // change root background
        val containerRoot = view.findViewById<RelativeLayout>(R.id.scanStepRectangleRoot)
        // A new drawable is built on each call, so a step's background is never shared with
        // another view.
        val gradientBg = GradientDrawable()
        gradientBg.shape = GradientDrawable.RECTANGLE
        gradientBg.cornerRadius = context.getThemeDimension(R.attr.mbVerifyCornerRadius)
        gradientBg.setStroke(borderWidth, viewColor)
        gradientBg.setColor(bgColor)
        containerRoot.background = gradientBg

        // change circle background
        val layoutCircle = view.findViewById<FrameLayout>(R.id.scanStepCircleRoot)
        val circleBg = GradientDrawable()
        // The circle is an OVAL and gets no corner radius; only the rectangle uses the themed
        // radius.
        circleBg.shape = GradientDrawable.OVAL
        circleBg.setStroke(borderWidth, viewColor)
        circleBg.setColor(bgColor)
        layoutCircle.background = circleBg

        // Only ENABLED marks the view clickable; DISABLED and COMPLETED set it to false.
        view.isClickable = this.state == StepState.ENABLED
    }

    private fun setStepCircleContent(
        context: Context,
        view: View,
        viewColor: Int
    ) {
        // COMPLETED swaps the number for the done icon, while ENABLED and DISABLED share the else
        // branch and show the number.
        when (state) {
            StepState.COMPLETED -> {
                val completedIcon = ContextCompat.getDrawable(context, R.drawable.ic_done)
                // getDrawable can return null; the safe call then skips tinting and
                // setImageDrawable receives null, which leaves the icon empty.
                completedIcon?.setTintCompat(viewColor)
                val ivStepCompleted = view.findViewById<ImageView>(R.id.ivStepCompletedIcon)
                ivStepCompleted.setImageDrawable(completedIcon)
                ivStepCompleted.visibility = ImageView.VISIBLE
                view.findViewById<TextView>(R.id.tvStepNumber).visibility = TextView.GONE
            }
            else -> {
                val tvStepNumber = view.findViewById<TextView>(R.id.tvStepNumber)
                // The index is shown one-based, so index 0 displays 1 and index 2 displays 3.
                tvStepNumber.text = (index + 1).toString()
                tvStepNumber.setTextColor(viewColor)
                tvStepNumber.visibility = TextView.VISIBLE
                view.findViewById<ImageView>(R.id.ivStepCompletedIcon).visibility = ImageView.GONE
            }
        }
    }

    private fun setStatusIndicator(context: Context, view: View, viewColor: Int) {
        // At most one of the start label and lock icon is visible: the label for ENABLED, the lock
        // for DISABLED, and neither for COMPLETED.
        when (state) {
            StepState.ENABLED -> {
                view.findViewById<TextView>(R.id.tvLabelStart).apply {
                    setTextColor(viewColor)
                    visibility = TextView.VISIBLE
                }

                view.findViewById<ImageView>(R.id.ivIconLock).visibility = ImageView.GONE
            }
            StepState.DISABLED -> {
                view.findViewById<ImageView>(R.id.ivIconLock).apply {
                    // The lock image comes from the disabled-icon theme attribute, with ic_lock
                    // passed alongside it, and is colored with the disabled color.
                    setThemeImageWithColor(
                        R.attr.mbVerifyStepDisabledIconDrawable,
                        R.drawable.ic_lock,
                        viewColor
                    )
                    visibility = ImageView.VISIBLE
                }

                view.findViewById<TextView>(R.id.tvLabelStart).visibility = TextView.GONE
            }
            StepState.COMPLETED -> {
                view.findViewById<ImageView>(R.id.ivIconLock).visibility = ImageView.GONE
                view.findViewById<TextView>(R.id.tvLabelStart).visibility = TextView.GONE
            }
        }
    }

    private fun setTitleAndMessageText(titleTv: TextView, messageTv: TextView) {
        titleTv.text = title
        messageTv.text = message

        // Each state applies its own pair of title and message appearances, looked up from theme
        // attributes at call time.
        when (state) {
            StepState.ENABLED -> {
                TextViewCompat.setTextAppearance(
                    titleTv,
                    titleTv.context.getThemeResourceId(R.attr.mbVerifyTextAppearanceStepTitle)
                )
                TextViewCompat.setTextAppearance(
                    messageTv,
                    messageTv.context.getThemeResourceId(R.attr.mbVerifyTextAppearanceStepMessage)
                )
            }
            StepState.DISABLED -> {
                TextViewCompat.setTextAppearance(
                    titleTv,
                    titleTv.context.getThemeResourceId(R.attr.mbVerifyTextAppearanceStepTitleDisabled)
                )
                TextViewCompat.setTextAppearance(
                    messageTv,
                    messageTv.context.getThemeResourceId(R.attr.mbVerifyTextAppearanceStepMessageDisabled)
                )
            }
            StepState.COMPLETED -> {
                TextViewCompat.setTextAppearance(
                    titleTv,
                    titleTv.context.getThemeResourceId(R.attr.mbVerifyTextAppearanceStepTitleCompleted)
                )
                TextViewCompat.setTextAppearance(
                    messageTv,
                    messageTv.context.getThemeResourceId(R.attr.mbVerifyTextAppearanceStepMessageCompleted)
                )
            }
        }
    }

    private fun getViewColor(context: Context): Int {
        val colorAttr = when (state) {
            StepState.ENABLED -> R.attr.mbVerifyPrimaryColor
            StepState.DISABLED -> R.attr.mbVerifyStepDisabledColor
            StepState.COMPLETED -> R.attr.mbVerifySuccessColor
        }
        return context.getThemeColor(colorAttr)
    }

    private fun getBgColor(context: Context): Int {
        // ENABLED and DISABLED share the same background color, so only COMPLETED fills the
        // rectangle and circle differently.
        val colorAttr = when (state) {
            StepState.ENABLED -> R.attr.mbVerifyStepBackgroundColor
            StepState.DISABLED -> R.attr.mbVerifyStepBackgroundColor
            StepState.COMPLETED -> R.attr.mbVerifyStepBackgroundSuccessColor
        }
        return context.getThemeColor(colorAttr)
    }

}
