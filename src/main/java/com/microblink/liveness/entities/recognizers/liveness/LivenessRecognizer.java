package com.microblink.liveness.entities.recognizers.liveness;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.liveness.entities.Entity;
import com.microblink.liveness.entities.recognizers.Recognizer;
import com.microblink.liveness.entities.recognizers.blinkid.imageoptions.FaceImageOptions;
import com.microblink.liveness.entities.recognizers.blinkid.imageoptions.encode.EncodeFaceImageOptions;
import com.microblink.liveness.entities.recognizers.blinkid.imageresult.EncodedFaceImageResult;
import com.microblink.liveness.entities.recognizers.blinkid.imageresult.FaceImageResult;
import com.microblink.liveness.entities.recognizers.liveness.callback.LivenessCallback;
import com.microblink.liveness.geometry.Rectangle;
import com.microblink.liveness.image.Image;
import com.microblink.liveness.image.ImageBuilder;
import com.microblink.liveness.secured.NativeLibraryLoader;

/**
 * Java wrapper over a native recognizer. Every setting is read from and written to the native
 * context on each call; only the callback adapter is also held on the Java side.
 */
public final class LivenessRecognizer extends Recognizer<LivenessRecognizer.Result> implements FaceImageOptions, EncodeFaceImageOptions {

    private static native void encodeFaceImageNativeSet(long nativeContext, boolean encodeFaceImage);

    private static native boolean encodeFaceImageNativeGet(long nativeContext);

    private static native float[] faceRoiNativeGet(long nativeContext);

    private static native void faceRoiNativeSet(long nativeContext, float x, float y, float width, float height);

    private static native float faceSaturationThresholdNativeGet(long nativeContext);

    private static native void faceSaturationThresholdNativeSet(long nativeContext, float saturation);

    private static native float frameQualityThresholdNativeGet(long nativeContext);

    private static native void frameQualityThresholdNativeSet(long nativeContext, float quality);

    private static native String licenseKeyNativeGet(long nativeContext);

    private static native void licenseKeyNativeSet(Context context, String licenseKey);

    private static native void livenessCallbackNativeSet(long nativeContext, InternalLivenessCallback callback);

    private static native long nativeConstruct();

    private static native void nativeConsumeResult(long nativeContext, long nativeResultContext);

    private static native long nativeCopy(long nativeContext);

    private static native void nativeDeserialize(long nativeContext, byte[] data);

    private static native void nativeDestruct(long nativeContext);

    private static native byte[] nativeSerialize(long nativeContext);

    private static native int numMsBeforeTimeoutNativeGet(long nativeContext);

    private static native void numMsBeforeTimeoutNativeSet(long nativeContext, int millis);

    private static native void resourcesPathNativeSet(long nativeContext,String path);

    private static native boolean returnFaceImageNativeGet(long nativeContext);

    private static native void returnFaceImageNativeSet(long nativeContext, boolean returnFaceImage);

    private static native float trackingQualityThresholdNativeGet(long nativeContext);

    private static native void trackingQualityThresholdNativeSet(long nativeContext, float quality);
    static {
        // Must run before any native method here, including nativeConstruct inside CREATOR.
        NativeLibraryLoader.load();
    }

    public static final Parcelable.Creator<LivenessRecognizer> CREATOR = new Parcelable.Creator<LivenessRecognizer>() {

        @Override
        public LivenessRecognizer createFromParcel(Parcel in) {
            // A new native context is created first and then passed, together with the parcel, to
            // the Recognizer constructor.
            return new LivenessRecognizer(in, nativeConstruct());
        }

        @Override
        public LivenessRecognizer[] newArray(int size) {
            return new LivenessRecognizer[size];
        }

    };
    /**
     * Holds the adapter that was given to native code; it is null when no callback is set.
     */
    private InternalLivenessCallback internalCallback;

    @Override
    public void consumeResultFrom(Entity entity) {
        // Consuming from itself does nothing. Any other entity must be a LivenessRecognizer, and
        // only its result context goes to native code.
        if (this != entity) {
            if (!(entity instanceof LivenessRecognizer)) {
                throw new IllegalArgumentException("Parameter type has to be LivenessRecognizer");
            }
            nativeConsumeResult(getNativeContext(), entity.getResult().getNativeContext());
        }
    }

    public Rectangle getFaceRoi() {
        // The native side returns x, y, width and height in that order, so at least four elements
        // are expected.
        float[] floats = faceRoiNativeGet(getNativeContext());
        return new Rectangle(floats[0], floats[1], floats[2], floats[3]);
    }

    public float getFaceSaturationThreshold() {
        return faceSaturationThresholdNativeGet(getNativeContext());
    }

    public float getFrameQualityThreshold() {
        return frameQualityThresholdNativeGet(getNativeContext());
    }


    public String getLicenseKey() {
        return licenseKeyNativeGet(getNativeContext());
    }

    public int getNumMsBeforeTimeout() {
        return numMsBeforeTimeoutNativeGet(getNativeContext());
    }

    public float getTrackingQualityThreshold() {
        return trackingQualityThresholdNativeGet(getNativeContext());
    }

    @Override
    protected void destruct(long context) {
        nativeDestruct(context);
    }

    @Override
    public void setEncodeFaceImage(boolean encodeImage) {
        encodeFaceImageNativeSet(getNativeContext(), encodeImage);
    }

    public void setFaceRoi(Rectangle faceRoi) {
        // faceRoi must not be null; its four values are passed on unchanged.
        faceRoiNativeSet(getNativeContext(), faceRoi.getX(), faceRoi.getY(), faceRoi.getWidth(), faceRoi.getHeight());
    }

    public void setFaceSaturationThreshold(float faceSaturationThreshold) {
        faceSaturationThresholdNativeSet(getNativeContext(), faceSaturationThreshold);
    }

    public void setFrameQualityThreshold(float frameQualityThreshold) {
        frameQualityThresholdNativeSet(getNativeContext(), frameQualityThreshold);
    }

    public void setLivenessCallback(LivenessCallback livenessCallback) {
        // Passing null clears the Java adapter and passes null to native code.
        if (null != livenessCallback) {
            internalCallback = new InternalLivenessCallback(livenessCallback);
        } else {
            internalCallback = null;
        }
        livenessCallbackNativeSet(getNativeContext(), internalCallback);
    }

    public void setNumMsBeforeTimeout(int numMsBeforeTimeout) {
        numMsBeforeTimeoutNativeSet(getNativeContext(), numMsBeforeTimeout);
    }

    @Override
    public void setReturnFaceImage(boolean returnFaceImage) {
        returnFaceImageNativeSet(getNativeContext(), returnFaceImage);
    }

    public void setTrackingQualityThreshold(float trackingQualityThreshold) {
        trackingQualityThresholdNativeSet(getNativeContext(), trackingQualityThreshold);
    }

    @Override
    public boolean shouldEncodeFaceImage() {
        return encodeFaceImageNativeGet(getNativeContext());
    }

    @Override
    public boolean shouldReturnFaceImage() {
        return returnFaceImageNativeGet(getNativeContext());
    }

    /**
     * The native context is built first because resourcesPathNativeSet needs getNativeContext().
     * The license is set through the Context rather than the native context.
     */
    public LivenessRecognizer(Context context, String licenseKey) {
        this(nativeConstruct());
        licenseKeyNativeSet(context, licenseKey);
        // The path is the absolute files directory plus a fixed suffix, for example
        // <filesDir>/trackerdata/Facial Features Tracker - High.cfg. Nothing here checks that the
        // file exists.
        resourcesPathNativeSet(getNativeContext(), context.getFilesDir().getAbsolutePath() + "/trackerdata/Facial Features Tracker - High.cfg");
    }

    @Override
    protected byte[] serialize() {
        return nativeSerialize(getNativeContext());
    }

    @Override
    protected void deserialize(byte[] data) {
        nativeDeserialize(getNativeContext(), data);
    }

    @Override
    public LivenessRecognizer clone() {
        // Copies the native context, so the clone is independent of this instance. The Java-side
        // internalCallback field is not carried over and stays null in the clone.
        return new LivenessRecognizer(nativeCopy(getNativeContext()));
    }

    private LivenessRecognizer(long nativeContext) {
        // Result wraps the result context obtained from this same native context.
        super(nativeContext, new Result(nativeGetNativeResultContext(nativeContext)));
    }

    private LivenessRecognizer(Parcel in, long nativeContext) {
        super(nativeContext, new Result(nativeGetNativeResultContext(nativeContext)), in);
    }

    /**
     * Exposes results by reading the native result context on every call; nothing is cached in
     * Java.
     */
    public static final class Result extends Recognizer.Result implements FaceImageResult, EncodedFaceImageResult {

        private static native boolean aliveNativeGet(long nativeContext);

        private static native byte[] encodedFaceImageNativeGet(long nativeContext);

        private static native long faceImageNativeGet(long nativeContext);

        private static native long nativeConstruct();

        private static native long nativeCopy(long nativeContext);

        private static native void nativeDeserialize(long nativeContext, byte[] data);

        private static native void nativeDestruct(long nativeContext);

        private static native byte[] nativeSerialize(long nativeContext);

        public static final Parcelable.Creator<LivenessRecognizer.Result> CREATOR = new Parcelable.Creator<LivenessRecognizer.Result>() {

            @Override
            public LivenessRecognizer.Result createFromParcel(Parcel in) {
                // Unlike the recognizer's CREATOR, this builds its own native context and then
                // reads the parcel into it.
                Result result = new Result(nativeConstruct());
                result.readFromParcel(in);
                return result;
            }

            @Override
            public LivenessRecognizer.Result[] newArray(int size) {
                return new LivenessRecognizer.Result[size];
            }
        };

        protected Result(long nativeContext) {
            super(nativeContext);
        }

        @Override
        protected byte[] serialize() {
            return nativeSerialize(getNativeContext());
        }

        @Override
        public byte[] getEncodedFaceImage() {
            return encodedFaceImageNativeGet(getNativeContext());
        }

        @Override
        public Image getFaceImage() {
            long faceImageNativeContext = faceImageNativeGet(getNativeContext());
            // A context value of 0 means there is no face image, and the caller gets null.
            if (faceImageNativeContext != 0) {
                return ImageBuilder.buildImageFromNativeContext(faceImageNativeContext, true, this);
            }
            return null;
        }

        public boolean isAlive() {
            return aliveNativeGet(getNativeContext());
        }

        @Override
        protected void deserialize(byte[] data) {
            nativeDeserialize(getNativeContext(), data);
        }

        @Override
        protected void destruct(long context) {
            nativeDestruct(context);
        }

        @Override
        public Result clone() {
            // Copies the native result, so the clone does not share state with this result.
            return new Result(nativeCopy(getNativeContext()));
        }

        @Override
        public String toString() {
            return "Liveness Recognizer";
        }

    }

}
