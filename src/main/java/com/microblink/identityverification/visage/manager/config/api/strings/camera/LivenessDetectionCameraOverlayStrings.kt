/*
 * Holds Android string resource IDs for the texts shown on the liveness camera overlay: the blink
 * and smile prompts, the face positioning and lighting errors, and the timeout message and button
 * label. The private constructor means instances come only from the nested Builder. The Builder
 * starts with this module's default resources, lets callers replace any of them, and freezes the
 * current values in build. Later, toLivenessOverlayStrings passes each stored ID through resString
 * with a Context and hands the results to the overlay library's own strings builder.
 */
package com.microblink.identityverification.visage.manager.config.api.strings.camera

import android.content.Context
import androidx.annotation.StringRes
import com.microblink.identityverification.manager.config.api.strings.resString
import com.microblink.identityverification.visage.R
import com.microblink.liveness.fragment.overlay.liveness.ui.LivenessOverlayStrings

@Deprecated("")
class LivenessDetectionCameraOverlayStrings private constructor(
    val actionBlink: Int,
    val actionSmile: Int,
    val errorFaceNotPositioned: Int,
    val errorFaceNotAligned: Int,
    val errorFaceTooClose: Int,
    val errorFaceTooFar: Int,
    val errorPoorLighting: Int,
    val timeoutMessage: Int,
    val btnTimeoutText: Int
) {

    /**
     * A new LivenessOverlayStrings is built on every call. The IDs stay unresolved until this
     * point, so the texts come from whichever Context is passed in, which is the host activity in
     * LivenessCheckElement.
     */
    internal fun toLivenessOverlayStrings(context: Context): LivenessOverlayStrings {
        // All nine setters are called, so every overlay text comes from this object's IDs and not
        // from any default inside LivenessOverlayStrings.Builder.
        return LivenessOverlayStrings.Builder(context)
            .setActionBlink(context.resString(actionBlink))
            .setActionSmile(context.resString(actionSmile))
            .setErrorFaceNotPositioned(context.resString(errorFaceNotPositioned))
            .setErrorFaceNotAligned(context.resString(errorFaceNotAligned))
            .setErrorFaceTooClose(context.resString(errorFaceTooClose))
            .setErrorFaceTooFar(context.resString(errorFaceTooFar))
            .setErrorPoorLighting(context.resString(errorPoorLighting))
            .setTimeoutMessage(context.resString(timeoutMessage))
            .setBtnTimeoutText(context.resString(btnTimeoutText))
            .build()
    }

    /**
     * The Builder is the only way to create an instance, because the outer constructor is private.
     */
    @Deprecated("")
    class Builder() {

        /**
         * Every field starts at a resource from this module, so Builder().build() with no setter
         * calls still yields a complete set of valid IDs.
         */
        private var actionBlink = R.string.mb_verify_liveness_overlay_instruction_blink
        private var actionSmile = R.string.mb_verify_liveness_overlay_instruction_smile
        private var errorFaceNotPositioned =
            R.string.mb_verify_liveness_overlay_instruction_position_face
        private var errorFaceNotAligned = R.string.mb_verify_liveness_overlay_instruction_face_angle
        private var errorFaceTooClose = R.string.mb_verify_liveness_overlay_instruction_face_too_close
        private var errorFaceTooFar = R.string.mb_verify_liveness_overlay_instruction_face_too_far
        private var errorPoorLighting = R.string.mb_verify_liveness_overlay_instruction_improve_lighting
        private var timeoutMessage = R.string.mb_verify_liveness_overlay_timeout_message
        private var btnTimeoutText = R.string.mb_verify_liveness_overlay_btn_timeout_text

        fun actionBlink(@StringRes actionBlinkStringResId: Int): Builder {
            actionBlink = actionBlinkStringResId
            return this
        }

        fun actionSmile(@StringRes actionSmileStringResId: Int): Builder {
            actionSmile = actionSmileStringResId
            return this
        }

        fun errorFaceNotPositioned(@StringRes errorFaceNotPositionedStringResId: Int): Builder {
            errorFaceNotPositioned = errorFaceNotPositionedStringResId
            return this
        }

        fun errorFaceNotAligned(@StringRes errorFaceNotAlignedStringResId: Int): Builder {
            errorFaceNotAligned = errorFaceNotAlignedStringResId
            return this
        }

        fun errorFaceTooClose(@StringRes errorFaceTooCloseStringResId: Int): Builder {
            errorFaceTooClose = errorFaceTooCloseStringResId
            return this
        }

        fun errorFaceTooFar(@StringRes errorFaceTooFarStringResId: Int): Builder {
            errorFaceTooFar = errorFaceTooFarStringResId
            return this
        }

        fun errorPoorLighting(@StringRes errorPoorLightingStringResId: Int): Builder {
            errorPoorLighting = errorPoorLightingStringResId
            return this
        }

        fun timeoutMessage(@StringRes timeoutMessageStringResId: Int): Builder {
            timeoutMessage = timeoutMessageStringResId
            return this
        }

        fun btnTimeoutText(@StringRes btnTimeoutTextStringResId: Int): Builder {
            btnTimeoutText = btnTimeoutTextStringResId
            return this
        }

        /**
         * The current Int values are copied into the new instance, so changing the Builder
         * afterwards does not alter objects already built.
         */
        fun build(): LivenessDetectionCameraOverlayStrings {
            return LivenessDetectionCameraOverlayStrings(
                actionBlink,
                actionSmile,
                errorFaceNotPositioned,
                errorFaceNotAligned,
                errorFaceTooClose,
                errorFaceTooFar,
                errorPoorLighting,
                timeoutMessage,
                btnTimeoutText
            )
        }
    }
}
