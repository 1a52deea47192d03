// Stand-in for the liveness SDK's RecognizerRunnerFragment: hosts the scanning view (the stand-in camera) and
// hands it to the overlay its activity provides; the camera runs while the fragment is resumed.
package com.microblink.liveness.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.microblink.liveness.fragment.overlay.BaseOverlayController;
import com.microblink.liveness.view.recognition.RecognizerRunnerView;

@SuppressWarnings("deprecation")
public class RecognizerRunnerFragment extends Fragment {

    /** Implemented by the host activity. */
    public interface ScanningOverlayBinder extends RecognizerRunnerView.CameraErrorListener {
        BaseOverlayController getScanningOverlay();
    }

    private RecognizerRunnerView recognizerRunnerView;
    private BaseOverlayController overlay;

    public RecognizerRunnerView getRecognizerRunnerView() {
        return recognizerRunnerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recognizerRunnerView = new RecognizerRunnerView(getActivity());
        return recognizerRunnerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ScanningOverlayBinder binder = (ScanningOverlayBinder) getActivity();
        recognizerRunnerView.setCameraErrorListener(binder);
        overlay = binder.getScanningOverlay();
        overlay.onRecognizerRunnerViewCreated(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        recognizerRunnerView.startCamera();
    }

    @Override
    public void onPause() {
        recognizerRunnerView.stopCamera();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (overlay != null) {
            overlay.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        overlay.onDestroyView(getActivity().isFinishing());
        super.onDestroyView();
    }
}
