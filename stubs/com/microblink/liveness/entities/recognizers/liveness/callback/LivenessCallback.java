// Stand-in for the liveness SDK's LivenessCallback: what the recognizer asks the user to do and what it sees wrong.
package com.microblink.liveness.entities.recognizers.liveness.callback;

public interface LivenessCallback {
    void onLivenessAction(LivenessAction action);

    void onLivenessError(LivenessError error);
}
