// Stand-in for the liveness SDK's MetadataCallbacks: the listeners a RecognizerRunnerView reports extra data to.
package com.microblink.liveness.metadata;

import com.microblink.liveness.image.DebugImageListener;

public class MetadataCallbacks {
    private DebugImageListener debugImageListener;

    public void setDebugImageCallback(DebugImageListener debugImageListener) {
        this.debugImageListener = debugImageListener;
    }
}
