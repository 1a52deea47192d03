// Stand-in for the document-scanning SDK's product integration info (com.microblink.ping.ProductIntegrationInfo):
// the installation and device data sent in user-agent headers. No licence is ever accepted, so the licence
// id and licensee are always null.
package com.microblink.ping;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class ProductIntegrationInfo {
    /** Version of this stand-in SDK. */
    public static final String PRODUCT_VERSION = "standin-1.0";

    private static final String PREFERENCES = "com.microblink.ping";
    private static final String KEY_INSTALLATION_ID = "installationId";

    private final String userId;
    private final String packageName;

    private ProductIntegrationInfo(String userId, String packageName) {
        this.userId = userId;
        this.packageName = packageName;
    }

    /** The installation id is made once per app installation and kept in the app's SharedPreferences. */
    public static ProductIntegrationInfo getProductIntegrationInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String userId = preferences.getString(KEY_INSTALLATION_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_INSTALLATION_ID, userId).commit();
        }
        return new ProductIntegrationInfo(userId, context.getPackageName());
    }

    public String getUserId() {
        return userId;
    }

    public String getProductVersion() {
        return PRODUCT_VERSION;
    }

    public String getPlatform() {
        return "Android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getLicenseId() {
        return null;
    }

    public String getLicensee() {
        return null;
    }

    public String getPackageName() {
        return packageName;
    }
}
