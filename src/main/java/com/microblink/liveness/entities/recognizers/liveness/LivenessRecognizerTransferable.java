package com.microblink.liveness.entities.recognizers.liveness;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.liveness.entities.util.IntentTransferableEntity;

/**
 * Wraps a LivenessRecognizer so it can be stored in an Intent and read back from it under a fixed
 * wrapper id.
 */
public final class LivenessRecognizerTransferable extends IntentTransferableEntity<LivenessRecognizer> {

    public static final Parcelable.Creator<LivenessRecognizerTransferable> CREATOR = new Parcelable.Creator<LivenessRecognizerTransferable>() {
        @Override
        public LivenessRecognizerTransferable createFromParcel(Parcel in) {
            return new LivenessRecognizerTransferable(in);
        }

        @Override
        public LivenessRecognizerTransferable[] newArray(int size) {
            return new LivenessRecognizerTransferable[size];
        }
    };

    /**
     * Returns null when the Intent has no entry for this wrapper id; otherwise returns a new
     * instance loaded from the Intent.
     */
    public static LivenessRecognizerTransferable createFromIntent(Intent intent) {
        LivenessRecognizerTransferable ret = new LivenessRecognizerTransferable();
        if(ret.existsInIntent(intent)) {
            ret.loadFromIntent(intent);
            return ret;
        } else {
            return null;
        }
    }

    @Override
    protected String getWrapperId() {
        // This is the key under which the entity is stored in the Intent. Writer and reader must
        // use the same string.
        return "com.microblink.liveness.intent.constants.LivenessRecognizerWrapper.id";
    }

    @Override
    protected Parcelable.Creator<? extends LivenessRecognizerTransferable> getCreator() {
        return CREATOR;
    }

    public LivenessRecognizerTransferable(LivenessRecognizer livenessRecognizer) {
        super(livenessRecognizer);
    }

    /**
     * Private and used only by createFromIntent, which fills the instance after creating it.
     */
    private LivenessRecognizerTransferable() {
        super();
    }

    private LivenessRecognizerTransferable(Parcel p) {
        super(p);
    }

    public LivenessRecognizer getLivenessRecognizer() {
        return getEntity();
    }

}
