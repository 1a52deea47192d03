// Stand-in for the liveness SDK's torch control: reports whether the scanning view's camera has a torch and
// switches it. The stand-in camera (input files) has none, so the torch button stays hidden.
package com.microblink.liveness.fragment.overlay.components;

import com.microblink.liveness.fragment.overlay.verification.OverlayTorchStateListener;
import com.microblink.liveness.view.recognition.RecognizerRunnerView;

public class TorchController {
    private RecognizerRunnerView view;
    private OverlayTorchStateListener listener;
    private boolean torchOn;

    public void setup(RecognizerRunnerView view) {
        this.view = view;
    }

    public void setTorchStateListener(OverlayTorchStateListener listener) {
        this.listener = listener;
        listener.onTorchStateInitialised(view.isTorchSupported());
    }

    public void toggleTorchState() {
        if (view.isTorchSupported()) {
            torchOn = !torchOn;
            listener.onTorchStateChanged(torchOn);
        }
    }
}
