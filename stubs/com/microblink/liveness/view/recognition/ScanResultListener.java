// Stand-in for the liveness SDK's ScanResultListener: told when a scan ends.
package com.microblink.liveness.view.recognition;

import com.microblink.liveness.recognition.RecognitionSuccessType;

public interface ScanResultListener {
    void onScanningDone(RecognitionSuccessType recognitionSuccessType);
}
