// Stand-in for the liveness SDK's BeepSoundUIOptions: scan settings that set the raw sound played when a scan ends.
package com.microblink.liveness.uisettings.options;

public interface BeepSoundUIOptions {
    void setBeepSoundResourceID(int resourceID);
}
