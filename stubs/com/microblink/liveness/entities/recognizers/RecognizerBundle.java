// Stand-in for the liveness SDK's RecognizerBundle: the recognizers a RecognizerRunnerView feeds its frames to.
package com.microblink.liveness.entities.recognizers;

public class RecognizerBundle {
    private final Recognizer<?>[] recognizers;

    public RecognizerBundle(Recognizer<?>... recognizers) {
        this.recognizers = recognizers;
    }

    public Recognizer<?>[] getRecognizers() {
        return recognizers;
    }
}
