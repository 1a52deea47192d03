// Stand-in for the liveness SDK's DebugImageListenerUIOptions: scan settings that set the listener of debug images.
package com.microblink.liveness.uisettings.options;

import com.microblink.liveness.image.DebugImageListener;

public interface DebugImageListenerUIOptions {
    void setDebugImageListener(DebugImageListener listener);
}
