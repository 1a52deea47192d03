// Stand-in for the face-scan SDK's result callback: the processor ends the session with it, either
// handing on the server's scan-result blob or cancelling. Only the first call counts.
package com.facetec.sdk;

public interface FaceTecFaceScanResultCallback {
    void proceedToNextStep(String scanResultBlob);

    void cancel();
}
