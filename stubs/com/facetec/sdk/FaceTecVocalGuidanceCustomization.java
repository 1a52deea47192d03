// Stand-in for the face-scan SDK's vocal guidance settings: a plain holder of the guidance mode.
package com.facetec.sdk;

public class FaceTecVocalGuidanceCustomization {
    public enum VocalGuidanceMode {
        NO_VOCAL_GUIDANCE
    }

    public VocalGuidanceMode mode;
}
