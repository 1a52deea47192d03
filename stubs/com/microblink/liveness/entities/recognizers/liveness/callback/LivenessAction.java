// Stand-in for the liveness SDK's LivenessAction: the actions the recognizer asks for. The ids are the ones the
// native stand-in (stubs/native/liveness.c, ACTION_*) passes to InternalLivenessCallback.
package com.microblink.liveness.entities.recognizers.liveness.callback;

public enum LivenessAction {
    LIVENESS_ACTION_BLINK(0),
    LIVENESS_ACTION_SMILE(1);

    private final int id;

    LivenessAction(int id) {
        this.id = id;
    }

    public static LivenessAction fromId(int id) {
        for (LivenessAction action : values()) {
            if (action.id == id) {
                return action;
            }
        }
        throw new IllegalArgumentException("Unknown liveness action id " + id);
    }
}
