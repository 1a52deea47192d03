// Stand-in for the liveness SDK's licence entry point. The licence check stays in force: every key is refused.
package com.microblink.liveness;

import android.content.Context;

public final class MicroblinkSDK {
    private MicroblinkSDK() {
    }

    public static void setLicenseKey(String licenseKey, String licensee, Context context) {
        throw new IllegalArgumentException("Invalid licence key for " + licensee + ": the liveness licence check refuses every key");
    }
}
