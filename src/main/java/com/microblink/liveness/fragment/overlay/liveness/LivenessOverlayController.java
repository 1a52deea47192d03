/*
 * Runs the liveness scanning screen by configuring the camera view, attaching a liveness
 * recognizer and turning its callbacks into view calls. The constructor binds itself to the view
 * and registers a callback on the recognizer taken from the settings.
 * onRecognizerRunnerViewCreated then sets the camera, metadata, layout, torch and recognizer
 * bundle, and marks scanning as started. On a successful scan, scanning pauses, a beep plays and
 * the view shows success or timeout; the result is forwarded and scanning resumed only after the
 * view reports it is done.
 */
package com.microblink.liveness.fragment.overlay.liveness;

import android.os.Bundle;

import com.microblink.liveness.entities.recognizers.RecognizerBundle;
import com.microblink.liveness.entities.recognizers.liveness.LivenessRecognizer;
import com.microblink.liveness.entities.recognizers.liveness.callback.LivenessAction;
import com.microblink.liveness.entities.recognizers.liveness.callback.LivenessCallback;
import com.microblink.liveness.entities.recognizers.liveness.callback.LivenessError;
import com.microblink.liveness.fragment.RecognizerRunnerFragment;
import com.microblink.liveness.fragment.overlay.BaseOverlayController;
import com.microblink.liveness.fragment.overlay.components.settings.OverlayCameraSettings;
import com.microblink.liveness.fragment.overlay.liveness.ui.LivenessUiError;
import com.microblink.liveness.fragment.overlay.verification.OverlayTorchStateListener;
import com.microblink.liveness.geometry.Rectangle;
import com.microblink.liveness.hardware.camera.CameraType;
import com.microblink.liveness.image.DebugImageListener;
import com.microblink.liveness.metadata.MetadataCallbacks;
import com.microblink.liveness.recognition.RecognitionSuccessType;
import com.microblink.liveness.util.Log;
import com.microblink.liveness.view.recognition.ScanResultListener;

public class LivenessOverlayController extends BaseOverlayController implements LivenessContract.OverlayController {

    /**
     * Static region of interest, written as fractions, set on every recognizer this class
     * attaches.
     */
    private final static Rectangle FACE_ROI = new Rectangle(0.05f, 0.12f, 0.9f, 0.48f);

    private LivenessOverlaySettings settings;

    private LivenessContract.OverlayView view;

    private LivenessRecognizer livenessRecognizer;

    /**
     * Registered on the recognizer only after view is assigned in the constructor, so its calls
     * reach a set view.
     */
    private LivenessCallback livenessCallback = new LivenessCallback() {
        @Override
        public void onLivenessAction(LivenessAction livenessAction) {
            view.showAction(livenessAction);
        }

        @Override
        public void onLivenessError(LivenessError livenessError) {
            // Collapses detailed recognizer errors into fewer UI errors: all six yaw, pitch and
            // roll cases become ERROR_FACE_NOT_ALIGNED, and both a face outside the region and no
            // face become ERROR_FACE_NOT_POSITIONED.
            switch (livenessError) {
                case LIVENESS_ERROR_FACE_ANGLE_YAW_LARGE:
                case LIVENESS_ERROR_FACE_ANGLE_YAW_SMALL:
                case LIVENESS_ERROR_FACE_ANGLE_PITCH_LARGE:
                case LIVENESS_ERROR_FACE_ANGLE_PITCH_SMALL:
                case LIVENESS_ERROR_FACE_ANGLE_ROLL_LARGE:
                case LIVENESS_ERROR_FACE_ANGLE_ROLL_SMALL:
                    view.showError(LivenessUiError.ERROR_FACE_NOT_ALIGNED);
                    break;
                case LIVENESS_ERROR_FACE_TOO_CLOSE:
                    view.showError(LivenessUiError.ERROR_FACE_TOO_CLOSE);
                    break;
                case LIVENESS_ERROR_FACE_NOT_IN_ROI:
                case LIVENESS_ERROR_NO_FACE:
                    view.showError(LivenessUiError.ERROR_FACE_NOT_POSITIONED);
                    break;
                case LIVENESS_ERROR_FACE_TOO_FAR:
                    view.showError(LivenessUiError.ERROR_FACE_TOO_FAR);
                    break;
                case LIVENESS_ERROR_IMPROVE_LIGHT:
                    view.showError(LivenessUiError.ERROR_POOR_LIGHTING);
                    break;
                // Success makes no view call, so the view is not asked to show or clear anything.
                case LIVENESS_ERROR_SUCCESS:
                    break;
                // Any value not listed above is only logged and the view is left unchanged.
                default:
                    Log.e(this, "New status introduced fix this");
                    break;
            }
        }
    };

    public LivenessOverlayController(LivenessOverlaySettings settings,
                                     ScanResultListener scanResultListener,
                                     LivenessContract.OverlayView view) {
        super(scanResultListener);
        this.settings = settings;
        this.view = view;
        // Binding here lets the view route its torch and back clicks to this controller.
        view.bindOverlayController(this);
        livenessRecognizer = settings.getLivenessRecognizerTransferable().getLivenessRecognizer();
        livenessRecognizer.setLivenessCallback(livenessCallback);
        livenessRecognizer.setFaceRoi(FACE_ROI);
    }

    @Override
    protected void clearSavedLivenessState() {
        settings.getLivenessRecognizerTransferable().clearSavedState();
    }

    @Override
    public void onBackButtonClicked() {
        // Delegates to the host activity's back handling, the same path as the system back key.
        recognizerRunnerFragment.getActivity().onBackPressed();
    }

    @Override
    public void onRecognizerRunnerViewCreated(RecognizerRunnerFragment recognizerRunnerFragment) {
        super.onRecognizerRunnerViewCreated(recognizerRunnerFragment);

        OverlayCameraSettings overlayCameraSettings = settings.getCameraSettings();
        overlayCameraSettings.apply(this.recognizerRunnerView);
        // A camera type left at CAMERA_DEFAULT is forced to the front camera after apply, so
        // custom camera settings without an explicit type still use the front camera.
        if (overlayCameraSettings.type == CameraType.CAMERA_DEFAULT) {
            this.recognizerRunnerView.setCameraType(CameraType.CAMERA_FRONTFACE);
        }

        // callbacks
        MetadataCallbacks metadataCallbacks = new MetadataCallbacks();
        DebugImageListener debugImageListener = settings.getDebugImageListener();
        // Without a debug listener the metadata callbacks are still set, just with no debug image
        // callback.
        if (debugImageListener != null) {
            metadataCallbacks.setDebugImageCallback(debugImageListener);
        }
        this.recognizerRunnerView.setMetadataCallbacks(metadataCallbacks);

        // disable rotation animation
        this.recognizerRunnerView.setAnimateRotation(false);

        // overlay layout
        view.createLayout(getContext(), this.recognizerRunnerView);

        // configure torch control
        torchController.setup(this.recognizerRunnerView);
        // Forwards both torch state changes and whether the torch is supported to the view, whose
        // layout is created just before this listener is attached.
        torchController.setTorchStateListener(new OverlayTorchStateListener() {
            @Override
            public void onTorchStateChanged(boolean newState) {
                view.onTorchStateChanged(newState);
            }

            @Override
            public void onTorchStateInitialised(boolean torchSupported) {
                view.onTorchSupportStatusAvailable(torchSupported);
            }
        });

        // set recognizers to recognizer runner view
        this.recognizerRunnerView.setRecognizerBundle(new RecognizerBundle(livenessRecognizer));

        // Called last, after the recognizer bundle is set, so the view marks scanning as started
        // only once a recognizer is attached.
        view.onScanStarted();
    }

    @Override
    public void onScanningDone(final RecognitionSuccessType scanningState) {
        // An unsuccessful outcome is ignored: no pause, beep or listener call happens.
        if (scanningState == RecognitionSuccessType.UNSUCCESSFUL) {
            return;
        }

        // pause scanning until the UI actions finish
        pauseScanning();

        beepSoundPlayer.play();

        // Runs after the view finishes its success or timeout display: hands the outcome to the
        // outer listener first, then resumes, and tells the view a new scan started only if
        // scanning is no longer paused after that resume.
        LivenessContract.UiActionsFinishListener listener = new LivenessContract.UiActionsFinishListener() {
            @Override
            public void onUiActionsFinished() {
                scanResultListener.onScanningDone(scanningState);

                resumeScanning();
                if (!recognizerRunnerView.isScanningPaused()) {
                    view.onScanStarted();
                }
            }
        };

        // Both outcomes share this path; isAlive alone decides whether the view shows success or a
        // liveness timeout.
        if (livenessRecognizer.getResult().isAlive()) {
            view.showScanSuccess(listener);
        } else {
            view.showLivenessTimeout(listener);
        }
    }

    @Override
    public void onTorchButtonClicked() {
        torchController.toggleTorchState();
    }

    @Override
    protected int getSplashScreenLayoutResId() {
        return settings.getSplashScreenLayoutResourceId();
    }

    @Override
    protected void cleanupView() {
        view.cleanup();
    }

    @Override
    protected int getBeepSoundResId() {
        return settings.getBeepSoundResourceId();
    }

    @Override
    protected void saveLivenessState(Bundle bundle) {
        settings.getLivenessRecognizerTransferable().saveState();
    }

    @Override
    protected boolean isSingleScanMode() {
        return true;
    }
}
