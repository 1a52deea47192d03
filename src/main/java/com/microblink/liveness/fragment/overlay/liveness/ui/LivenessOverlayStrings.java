/*
 * Carries the nine texts the liveness overlay shows and passes them between components as a
 * Parcelable: blink and smile prompts, face-position and lighting errors, and the timeout message
 * and button label. Builder starts from the library's string resources and lets callers replace
 * any text by key with chainable setters. build copies the current values into an immutable
 * instance. writeToParcel and the Parcel constructor handle the same fields in the same order,
 * which lets createFromParcel rebuild an equal object.
 */
package com.microblink.liveness.fragment.overlay.liveness.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.liveness.fragment.overlay.OverlayStringsBuilder;
import com.microblink.liveness.library.R;

public final class LivenessOverlayStrings implements Parcelable {

    /**
     * Package-private so overlay code in this package reads the texts directly; final, so an
     * instance never changes after it is built.
     */
    final String actionBlink;
    final String actionSmile;
    final String errorFaceNotPositioned;
    final String errorFaceNotAligned;
    final String errorFaceTooClose;
    final String errorFaceTooFar;
    final String errorPoorLighting;
    final String timeoutMessage;
    final String btnTimeoutText;

    /**
     * Private, so outside callers get instances only from Builder or the parcel CREATOR.
     */
    private LivenessOverlayStrings(String actionBlink,
                                   String actionSmile,
                                   String errorFaceNotPositioned,
                                   String errorFaceNotAligned,
                                   String errorFaceTooClose,
                                   String errorFaceTooFar,
                                   String errorPoorLighting,
                                   String timeoutMessage,
                                   String btnTimeoutText) {
        this.actionBlink = actionBlink;
        this.actionSmile = actionSmile;
        this.errorFaceNotPositioned = errorFaceNotPositioned;
        this.errorFaceNotAligned = errorFaceNotAligned;
        this.errorFaceTooClose = errorFaceTooClose;
        this.errorFaceTooFar = errorFaceTooFar;
        this.errorPoorLighting = errorPoorLighting;
        this.timeoutMessage = timeoutMessage;
        this.btnTimeoutText = btnTimeoutText;
    }

    /**
     * Reads must follow the exact order of writeToParcel, or two texts silently trade places. Null
     * strings round-trip as null.
     */
    protected LivenessOverlayStrings(Parcel in) {
        actionBlink = in.readString();
        actionSmile = in.readString();
        errorFaceNotPositioned = in.readString();
        errorFaceNotAligned = in.readString();
        errorFaceTooClose = in.readString();
        errorFaceTooFar = in.readString();
        errorPoorLighting = in.readString();
        this.timeoutMessage = in.readString();
        this.btnTimeoutText = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionBlink);
        dest.writeString(actionSmile);
        dest.writeString(errorFaceNotPositioned);
        dest.writeString(errorFaceNotAligned);
        dest.writeString(errorFaceTooClose);
        dest.writeString(errorFaceTooFar);
        dest.writeString(errorPoorLighting);
        dest.writeString(timeoutMessage);
        dest.writeString(btnTimeoutText);
    }

    /**
     * Android looks up this static field by name to recreate the object from a parcel.
     */
    public static final Parcelable.Creator<LivenessOverlayStrings> CREATOR = new Parcelable.Creator<LivenessOverlayStrings>() {
        @Override
        public LivenessOverlayStrings createFromParcel(Parcel in) {
            return new LivenessOverlayStrings(in);
        }

        @Override
        public LivenessOverlayStrings[] newArray(int size) {
            return new LivenessOverlayStrings[size];
        }
    };

    /**
     * The self-typed generic base lets putValue return Builder, so the setters chain.
     */
    public static class Builder extends OverlayStringsBuilder<Builder, Builder.Key> {

        /**
         * One key per field, used to store and fetch values in the base builder.
         */
        enum Key {

            ACTION_BLINK,

            ACTION_SMILE,

            ERROR_FACE_NOT_POSITIONED,

            ERROR_FACE_NOT_ALIGNED,

            ERROR_FACE_TOO_CLOSE,

            ERROR_FACE_TOO_FAR,

            ERROR_POOR_LIGHTING,

            TIMEOUT_MESSAGE,

            BTN_TIMEOUT_TEXT
        }

        public Builder(Context context) {
            super(context);

            // Defaults come from string resources, so they follow the device locale; the setters
            // later replace them.
            putValue(Key.ACTION_BLINK, getString(R.string.mb_liveness_overlay_instruction_blink));
            putValue(Key.ACTION_SMILE, getString(R.string.mb_liveness_overlay_instruction_smile));
            putValue(Key.ERROR_FACE_NOT_POSITIONED, getString(R.string.mb_liveness_overlay_instruction_position_face));
            putValue(Key.ERROR_FACE_NOT_ALIGNED, getString(R.string.mb_liveness_overlay_instruction_face_angle));
            putValue(Key.ERROR_FACE_TOO_CLOSE, getString(R.string.mb_liveness_overlay_instruction_face_too_close));
            putValue(Key.ERROR_FACE_TOO_FAR, getString(R.string.mb_liveness_overlay_instruction_face_too_far));
            putValue(Key.ERROR_POOR_LIGHTING, getString(R.string.mb_liveness_overlay_instruction_improve_lighting));
            putValue(Key.TIMEOUT_MESSAGE, getString(R.string.mb_liveness_overlay_timeout_message));
            putValue(Key.BTN_TIMEOUT_TEXT, getString(R.string.mb_liveness_overlay_btn_timeout_text));
        }

        public LivenessOverlayStrings build() {
            // Argument order must match the private constructor's parameter order. All the
            // parameters are Strings, so a misplaced key moves a text to the wrong field without
            // any error.
            return new LivenessOverlayStrings(getValue(Key.ACTION_BLINK),
                    getValue(Key.ACTION_SMILE),
                    getValue(Key.ERROR_FACE_NOT_POSITIONED),
                    getValue(Key.ERROR_FACE_NOT_ALIGNED),
                    getValue(Key.ERROR_FACE_TOO_CLOSE),
                    getValue(Key.ERROR_FACE_TOO_FAR),
                    getValue(Key.ERROR_POOR_LIGHTING),
                    getValue(Key.TIMEOUT_MESSAGE),
                    getValue(Key.BTN_TIMEOUT_TEXT));
        }

        /**
         * Setters only change the builder; build must be called again to get an instance with the
         * new texts.
         */
        public Builder setActionBlink(String value) {
            return putValue(Key.ACTION_BLINK, value);
        }

        public Builder setActionSmile(String value) {
            return putValue(Key.ACTION_SMILE, value);
        }

        public Builder setBtnTimeoutText(String value) {
            return putValue(Key.BTN_TIMEOUT_TEXT, value);
        }

        public Builder setErrorFaceNotAligned(String value) {
            return putValue(Key.ERROR_FACE_NOT_ALIGNED, value);
        }

        public Builder setErrorFaceNotPositioned(String value) {
            return putValue(Key.ERROR_FACE_NOT_POSITIONED, value);
        }

        public Builder setErrorFaceTooClose(String value) {
            return putValue(Key.ERROR_FACE_TOO_CLOSE, value);
        }

        public Builder setErrorFaceTooFar(String value) {
            return putValue(Key.ERROR_FACE_TOO_FAR, value);
        }

        public Builder setErrorPoorLighting(String value) {
            return putValue(Key.ERROR_POOR_LIGHTING, value);
        }

        public Builder setTimeoutMessage(String value) {
            return putValue(Key.TIMEOUT_MESSAGE, value);
        }
    }
}
