// Stand-in for the liveness SDK's Recognizer: an Entity whose native context analyses camera frames.
// processFrame is the stand-in camera's way in (RecognizerRunnerView calls it once per frame).
package com.microblink.liveness.entities.recognizers;

import android.os.Parcel;

import com.microblink.liveness.entities.Entity;

public abstract class Recognizer<T extends Recognizer.Result> extends Entity<T> {

    protected static native long nativeGetNativeResultContext(long recognizerNativeContext);

    private static native boolean nativeRecognize(long nativeContext, int[] argb, int width, int height,
                                                  byte[] encoded, long timestampMs, boolean newScan);

    private static native String nativeToJson(long nativeContext);

    protected Recognizer(long nativeContext, T result) {
        super(nativeContext, result);
    }

    protected Recognizer(long nativeContext, T result, Parcel in) {
        super(nativeContext, result, in);
    }

    /**
     * Analyses one frame (ARGB pixels, and the encoded file bytes they came from) taken at timestampMs
     * (uptime millis). newScan starts a fresh scan. Returns true once the recognizer has finished its scan.
     */
    public boolean processFrame(int[] argb, int width, int height, byte[] encoded, long timestampMs, boolean newScan) {
        return nativeRecognize(getNativeContext(), argb, width, height, encoded, timestampMs, newScan);
    }

    /** The result as a JSON payload with its digest (see SignedPayload). */
    public SignedPayload toSignedJson() {
        return new SignedPayload(nativeToJson(getNativeContext()));
    }

    public static abstract class Result extends Entity.Result {
        protected Result(long nativeContext) {
            super(nativeContext);
        }
    }
}
