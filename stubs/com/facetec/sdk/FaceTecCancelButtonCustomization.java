// Stand-in for the face-scan SDK's cancel-button settings: a plain holder of the button image and
// where the button sits.
package com.facetec.sdk;

import android.graphics.Rect;

public class FaceTecCancelButtonCustomization {
    public enum ButtonLocation {
        CUSTOM
    }

    public int customImage;
    private Rect customLocation;
    private ButtonLocation location;

    public void setCustomLocation(Rect customLocation) {
        this.customLocation = customLocation;
    }

    public void setLocation(ButtonLocation location) {
        this.location = location;
    }
}
