// Stand-in for the document-scanning SDK's global settings (com.microblink.MicroblinkSDK): licence entry
// points and SDK options. Every licence key and licence file is refused; no key format exists.
package com.microblink;

import android.content.Context;

import com.microblink.intent.IntentDataTransferMode;

public final class MicroblinkSDK {
    private static boolean showTrialLicenseWarning = true;
    private static IntentDataTransferMode intentDataTransferMode;

    private MicroblinkSDK() {
    }

    public static void setShowTrialLicenseWarning(boolean show) {
        showTrialLicenseWarning = show;
    }

    public static void setIntentDataTransferMode(IntentDataTransferMode mode) {
        intentDataTransferMode = mode;
    }

    /** Refuses the key: this build accepts no licence. */
    public static void setLicenseKey(String licenseKey, Context context) {
        throw new InvalidLicenceKeyException("The licence key is invalid: this build accepts no licence key.");
    }

    /** Refuses the key: this build accepts no licence, for any licensee. */
    public static void setLicenseKey(String licenseKey, String licensee, Context context) {
        throw new InvalidLicenceKeyException("The licence key for licensee '" + licensee
                + "' is invalid: this build accepts no licence key.");
    }

    /** Refuses the file: this build accepts no licence. */
    public static void setLicenseFile(String licenseFilePath, Context context) {
        throw new InvalidLicenceKeyException("The licence file '" + licenseFilePath
                + "' is invalid: this build accepts no licence file.");
    }

    /** Refuses the file: this build accepts no licence, for any licensee. */
    public static void setLicenseFile(String licenseFilePath, String licensee, Context context) {
        throw new InvalidLicenceKeyException("The licence file '" + licenseFilePath + "' for licensee '" + licensee
                + "' is invalid: this build accepts no licence file.");
    }
}
