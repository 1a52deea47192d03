// Stand-in for the liveness SDK's SplashScreenUIOptions: scan settings that set the layout shown while the camera starts.
package com.microblink.liveness.uisettings.options;

public interface SplashScreenUIOptions {
    void setSplashScreenLayoutResourceID(int layoutResourceID);
}
