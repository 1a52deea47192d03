// Stand-in for the liveness SDK's LivenessActivity, the liveness scanning screen. It rebuilds LivenessUISettings
// from its intent, honours flag-secure, runs the overlay controller over a RecognizerRunnerFragment (the stand-in
// camera), and for every finished scan, alive or not, returns RESULT_OK with the recognizer saved into the result
// intent. Back returns RESULT_CANCELED; a camera failure returns RESULT_CANCELED with the exception under
// ActivityRunner.EXTRA_SCAN_EXCEPTION.
package com.microblink.liveness.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.microblink.liveness.fragment.RecognizerRunnerFragment;
import com.microblink.liveness.fragment.overlay.BaseOverlayController;
import com.microblink.liveness.fragment.overlay.liveness.LivenessOverlayController;
import com.microblink.liveness.recognition.RecognitionSuccessType;
import com.microblink.liveness.uisettings.ActivityRunner;
import com.microblink.liveness.uisettings.LivenessUISettings;
import com.microblink.liveness.view.recognition.ScanResultListener;

@SuppressWarnings("deprecation")
public class LivenessActivity extends Activity implements RecognizerRunnerFragment.ScanningOverlayBinder, ScanResultListener {
    private LivenessUISettings settings;
    private LivenessOverlayController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new LivenessUISettings(getIntent());
        if (settings.isUsingFlagSecure()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        controller = settings.createOverlayController(this, this);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new RecognizerRunnerFragment()).commit();
        }
    }

    @Override
    public BaseOverlayController getScanningOverlay() {
        return controller;
    }

    @Override
    public void onScanningDone(RecognitionSuccessType recognitionSuccessType) {
        Intent result = new Intent();
        settings.getLivenessRecognizerTransferable().saveToIntent(result);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onCameraError(Throwable error) {
        setResult(RESULT_CANCELED, new Intent().putExtra(ActivityRunner.EXTRA_SCAN_EXCEPTION, error));
        finish();
    }
}
