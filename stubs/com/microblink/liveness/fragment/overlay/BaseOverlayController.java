// Stand-in for the liveness SDK's BaseOverlayController: the overlay over a RecognizerRunnerFragment's scanning
// view. It hears the view's scan results, and passes the fragment's lifecycle on to its subclass's hooks.
package com.microblink.liveness.fragment.overlay;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.microblink.liveness.fragment.RecognizerRunnerFragment;
import com.microblink.liveness.fragment.overlay.components.BeepSoundPlayer;
import com.microblink.liveness.fragment.overlay.components.TorchController;
import com.microblink.liveness.view.recognition.RecognizerRunnerView;
import com.microblink.liveness.view.recognition.ScanResultListener;

public abstract class BaseOverlayController implements ScanResultListener {
    protected RecognizerRunnerFragment recognizerRunnerFragment;
    protected RecognizerRunnerView recognizerRunnerView;
    protected TorchController torchController;
    protected BeepSoundPlayer beepSoundPlayer;
    protected ScanResultListener scanResultListener;

    protected BaseOverlayController(ScanResultListener scanResultListener) {
        this.scanResultListener = scanResultListener;
    }

    public void onRecognizerRunnerViewCreated(RecognizerRunnerFragment fragment) {
        recognizerRunnerFragment = fragment;
        recognizerRunnerView = fragment.getRecognizerRunnerView();
        recognizerRunnerView.setScanResultListener(this);
        torchController = new TorchController();
        beepSoundPlayer = new BeepSoundPlayer(getContext(), getBeepSoundResId());
        int splash = getSplashScreenLayoutResId();
        if (splash != 0) {
            recognizerRunnerView.setSplashView(LayoutInflater.from(getContext()).inflate(splash, recognizerRunnerView, false));
        }
    }

    /** Called by the fragment when its state is saved. */
    public void onSaveInstanceState(Bundle outState) {
        saveLivenessState(outState);
    }

    /** Called by the fragment when its view goes; a finishing screen also drops its saved state. */
    public void onDestroyView(boolean finishing) {
        cleanupView();
        if (finishing) {
            clearSavedLivenessState();
        }
    }

    protected void pauseScanning() {
        recognizerRunnerView.pauseScanning();
    }

    /** In single-scan mode scanning stays paused after a result: the screen is done. */
    protected void resumeScanning() {
        if (!isSingleScanMode()) {
            recognizerRunnerView.resumeScanning();
        }
    }

    protected Context getContext() {
        return recognizerRunnerFragment.getActivity();
    }

    protected abstract void clearSavedLivenessState();

    protected abstract void saveLivenessState(Bundle bundle);

    protected abstract int getSplashScreenLayoutResId();

    protected abstract void cleanupView();

    protected abstract int getBeepSoundResId();

    protected abstract boolean isSingleScanMode();
}
