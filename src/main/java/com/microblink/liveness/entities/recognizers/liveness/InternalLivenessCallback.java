package com.microblink.liveness.entities.recognizers.liveness;

import com.microblink.liveness.entities.recognizers.liveness.callback.LivenessAction;
import com.microblink.liveness.entities.recognizers.liveness.callback.LivenessCallback;
import com.microblink.liveness.entities.recognizers.liveness.callback.LivenessError;

/**
 * Handed to native code through livenessCallbackNativeSet; turns the int ids it receives into
 * LivenessAction and LivenessError before calling the user callback.
 */
final class InternalLivenessCallback {
    private LivenessCallback callback;

    InternalLivenessCallback(LivenessCallback callback) {
        this.callback = callback;
    }

    public void onLivenessAction(int action) {
        callback.onLivenessAction(LivenessAction.fromId(action));
    }

    public void onLivenessError(int error) {
        callback.onLivenessError(LivenessError.fromId(error));
    }
}
