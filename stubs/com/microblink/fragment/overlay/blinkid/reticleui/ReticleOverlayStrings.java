// Stand-in for the document-scanning SDK's camera overlay texts (ReticleOverlayStrings and its Builder).
// The texts travel to the stand-in scanning screen (com.microblink.activity.DocumentScanActivity) in its
// intent; a text never set stays null and the screen shows nothing for it.
package com.microblink.fragment.overlay.blinkid.reticleui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the fifteen overlay texts in one array indexed by the constants below; the Builder fills
 * its own array and build() hands out a copy, so later setter calls leave an already built object
 * unchanged.
 */
public final class ReticleOverlayStrings implements Parcelable {
    private static final int SIDES_NOT_MATCHING_TITLE = 0, SIDES_NOT_MATCHING_MESSAGE = 1,
            UNSUPPORTED_DOCUMENT_TITLE = 2, UNSUPPORTED_DOCUMENT_MESSAGE = 3, RECOGNITION_TIMEOUT_TITLE = 4,
            RECOGNITION_TIMEOUT_MESSAGE = 5, RETRY_BUTTON_TEXT = 6, FIRST_SIDE_INSTRUCTIONS = 7, FLIP_INSTRUCTIONS = 8,
            BACK_SIDE_BARCODE_INSTRUCTIONS = 9, ERROR_MOVE_CLOSER = 10, ERROR_MOVE_FARTHER = 11,
            ERROR_DOCUMENT_TOO_CLOSE_TO_EDGE = 12, ERROR_DOCUMENT_NOT_FULLY_VISIBLE = 13,
            FLASHLIGHT_WARNING_MESSAGE = 14, COUNT = 15;

    private final String[] texts;

    private ReticleOverlayStrings(String[] texts) {
        this.texts = texts;
    }

    public String getUnsupportedDocumentTitle() {
        return texts[UNSUPPORTED_DOCUMENT_TITLE];
    }

    public String getUnsupportedDocumentMessage() {
        return texts[UNSUPPORTED_DOCUMENT_MESSAGE];
    }

    public String getRecognitionTimeoutTitle() {
        return texts[RECOGNITION_TIMEOUT_TITLE];
    }

    public String getRecognitionTimeoutMessage() {
        return texts[RECOGNITION_TIMEOUT_MESSAGE];
    }

    public String getRetryButtonText() {
        return texts[RETRY_BUTTON_TEXT];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(texts);
    }

    public static final Creator<ReticleOverlayStrings> CREATOR = new Creator<ReticleOverlayStrings>() {
        @Override
        public ReticleOverlayStrings createFromParcel(Parcel source) {
            return new ReticleOverlayStrings(source.createStringArray());
        }

        @Override
        public ReticleOverlayStrings[] newArray(int size) {
            return new ReticleOverlayStrings[size];
        }
    };

    public static final class Builder {
        private final String[] texts = new String[COUNT];

        /**
         * The context is ignored here, so every text starts as null; the SDK's builder uses the
         * context to load its default localized texts.
         */
        public Builder(Context context) {
        }

        private Builder set(int index, String text) {
            texts[index] = text;
            return this;
        }

        public Builder setSidesNotMatchingTitle(String text) {
            return set(SIDES_NOT_MATCHING_TITLE, text);
        }

        public Builder setSidesNotMatchingMessage(String text) {
            return set(SIDES_NOT_MATCHING_MESSAGE, text);
        }

        public Builder setUnsupportedDocumentTitle(String text) {
            return set(UNSUPPORTED_DOCUMENT_TITLE, text);
        }

        public Builder setUnsupportedDocumentMessage(String text) {
            return set(UNSUPPORTED_DOCUMENT_MESSAGE, text);
        }

        public Builder setRecognitionTimeoutTitle(String text) {
            return set(RECOGNITION_TIMEOUT_TITLE, text);
        }

        public Builder setRecognitionTimeoutMessage(String text) {
            return set(RECOGNITION_TIMEOUT_MESSAGE, text);
        }

        public Builder setRetryButtonText(String text) {
            return set(RETRY_BUTTON_TEXT, text);
        }

        public Builder setFirstSideInstructionsText(String text) {
            return set(FIRST_SIDE_INSTRUCTIONS, text);
        }

        public Builder setFlipInstructions(String text) {
            return set(FLIP_INSTRUCTIONS, text);
        }

        public Builder setBackSideBarcodeInstructions(String text) {
            return set(BACK_SIDE_BARCODE_INSTRUCTIONS, text);
        }

        public Builder setErrorMoveCloser(String text) {
            return set(ERROR_MOVE_CLOSER, text);
        }

        public Builder setErrorMoveFarther(String text) {
            return set(ERROR_MOVE_FARTHER, text);
        }

        public Builder setErrorDocumentTooCloseToEdge(String text) {
            return set(ERROR_DOCUMENT_TOO_CLOSE_TO_EDGE, text);
        }

        public Builder setErrorDocumentNotFullyVisible(String text) {
            return set(ERROR_DOCUMENT_NOT_FULLY_VISIBLE, text);
        }

        public Builder setFlashlightWarningMessage(String text) {
            return set(FLASHLIGHT_WARNING_MESSAGE, text);
        }

        public ReticleOverlayStrings build() {
            return new ReticleOverlayStrings(texts.clone());
        }
    }
}
