// Stand-in for the liveness SDK's LivenessError: the frame status the recognizer reports. The ids are the ones
// the native stand-in (stubs/native/liveness.c, ERROR_*) passes to InternalLivenessCallback.
package com.microblink.liveness.entities.recognizers.liveness.callback;

public enum LivenessError {
    LIVENESS_ERROR_SUCCESS(0),
    LIVENESS_ERROR_NO_FACE(1),
    LIVENESS_ERROR_FACE_NOT_IN_ROI(2),
    LIVENESS_ERROR_FACE_TOO_CLOSE(3),
    LIVENESS_ERROR_FACE_TOO_FAR(4),
    LIVENESS_ERROR_FACE_ANGLE_YAW_LARGE(5),
    LIVENESS_ERROR_FACE_ANGLE_YAW_SMALL(6),
    LIVENESS_ERROR_FACE_ANGLE_PITCH_LARGE(7),
    LIVENESS_ERROR_FACE_ANGLE_PITCH_SMALL(8),
    LIVENESS_ERROR_FACE_ANGLE_ROLL_LARGE(9),
    LIVENESS_ERROR_FACE_ANGLE_ROLL_SMALL(10),
    LIVENESS_ERROR_IMPROVE_LIGHT(11);

    private final int id;

    LivenessError(int id) {
        this.id = id;
    }

    public static LivenessError fromId(int id) {
        for (LivenessError error : values()) {
            if (error.id == id) {
                return error;
            }
        }
        throw new IllegalArgumentException("Unknown liveness error id " + id);
    }
}
