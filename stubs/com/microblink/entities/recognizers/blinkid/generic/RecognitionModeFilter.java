// Stand-in for the document-scanning SDK's recognition mode filter: six flags, one per recognition mode, in
// constructor order. A document whose mode (1 to 6, see DocumentScanActivity) is off is not recognized.
package com.microblink.entities.recognizers.blinkid.generic;

public final class RecognitionModeFilter {
    private final boolean[] enabled;

    public RecognitionModeFilter(boolean mode1, boolean mode2, boolean mode3, boolean mode4, boolean mode5,
                                 boolean mode6) {
        this(new boolean[] {mode1, mode2, mode3, mode4, mode5, mode6});
    }

    RecognitionModeFilter(boolean[] enabled) {
        this.enabled = enabled;
    }

    boolean[] flags() {
        return enabled;
    }

    /** @param mode 1 to 6 */
    boolean isEnabled(int mode) {
        if (mode < 1 || mode > enabled.length) {
            throw new IllegalArgumentException("recognition mode must be 1 to 6: " + mode);
        }
        return enabled[mode - 1];
    }
}
