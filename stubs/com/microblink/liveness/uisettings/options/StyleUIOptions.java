// Stand-in for the liveness SDK's StyleUIOptions: scan settings that set the style of the overlay.
package com.microblink.liveness.uisettings.options;

public interface StyleUIOptions {
    void setOverlayViewStyle(int style);
}
