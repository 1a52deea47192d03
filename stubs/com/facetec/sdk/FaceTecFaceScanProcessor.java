// Stand-in for the face-scan SDK's processor interface: the app's code that receives a finished
// session's result and ends the session through the callback.
package com.facetec.sdk;

public interface FaceTecFaceScanProcessor {
    void processSessionResult(FaceTecSessionResult sessionResult, FaceTecFaceScanResultCallback faceScanResultCallback);
}
