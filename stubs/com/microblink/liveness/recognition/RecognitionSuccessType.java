// Stand-in for the liveness SDK's RecognitionSuccessType: how a scan ended. SUCCESSFUL means the recognizer
// finished (its result tells alive or timed out); UNSUCCESSFUL means it has nothing yet.
package com.microblink.liveness.recognition;

public enum RecognitionSuccessType {
    UNSUCCESSFUL,
    SUCCESSFUL
}
