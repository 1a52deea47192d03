// Stand-in for the face-scan SDK's entry point: keeps the look-and-feel settings for the session
// screen, builds the user-agent header value for the face-scan server, and runs the licence check.
// The licence check refuses every key: initialization always completes unsuccessfully.
package com.facetec.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FaceTecSDK {
    /** Read by FaceTecSessionActivity; null until setCustomization runs. */
    static volatile FaceTecCustomization customization;

    public abstract static class InitializeCallback {
        public abstract void onCompletion(boolean successful);
    }

    public static void setCustomization(FaceTecCustomization faceTecCustomization) {
        customization = faceTecCustomization;
    }

    public static String createFaceTecAPIUserAgentString(String sessionId) {
        return "face-scan-standin|" + sessionId;
    }

    public static void initializeInDevelopmentMode(Context context, String deviceKeyIdentifier,
                                                   String faceScanEncryptionKey, InitializeCallback callback) {
        refuseLicence(callback);
    }

    public static void initializeInProductionMode(Context context, String productionKeyText, String deviceKeyIdentifier,
                                                  String faceScanEncryptionKey, InitializeCallback callback) {
        refuseLicence(callback);
    }

    // No key is valid: the callback hears the failure once, on the main thread like the SDK's other callbacks.
    private static void refuseLicence(InitializeCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompletion(false));
    }
}
