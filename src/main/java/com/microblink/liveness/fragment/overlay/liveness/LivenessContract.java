/*
 * Defines the two-way link used by the liveness screen. The controller pushes scan start, actions,
 * errors, torch state and final outcomes into the view, and the view reports torch and back clicks
 * through the controller it receives in bindOverlayController.
 */
package com.microblink.liveness.fragment.overlay.liveness;

import android.content.Context;

import com.microblink.liveness.entities.recognizers.liveness.callback.LivenessAction;
import com.microblink.liveness.fragment.overlay.liveness.ui.LivenessUiError;
import com.microblink.liveness.view.recognition.RecognizerRunnerView;

/**
 * LivenessContract contains the contracts between the liveness overlay view and its controller.
 */

public interface LivenessContract {

    /**
     * Passed to the timeout and success displays; the view calls it once it has finished showing
     * the outcome, and the controller then delivers the result and resumes scanning.
     */
    interface UiActionsFinishListener {
        void onUiActionsFinished();
    }

    interface OverlayView {
        void createLayout(Context context, RecognizerRunnerView recognizerRunnerView);

        void bindOverlayController(OverlayController overlayController);

        void cleanup();

        void onTorchStateChanged(boolean newTorchState);

        void onTorchSupportStatusAvailable(boolean torchSupported);

        void showAction(LivenessAction livenessAction);

        void showError(LivenessUiError livenessUiError);

        void showLivenessTimeout(UiActionsFinishListener uiActionsFinishListener);

        void showScanSuccess(UiActionsFinishListener uiActionsFinishListener);

        void onScanStarted();
    }

    interface OverlayController {
        void onTorchButtonClicked();

        void onBackButtonClicked();
    }
}
