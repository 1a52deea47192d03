/*
 * Callbacks reporting the torch's initial state and each later change.
 */
package com.microblink.liveness.fragment.overlay.verification;

public interface OverlayTorchStateListener {
    void onTorchStateInitialised(boolean torchState);

    void onTorchStateChanged(boolean torchState);
}
