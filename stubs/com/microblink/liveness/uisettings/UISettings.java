// Stand-in for the liveness SDK's UISettings: the settings of a scanning screen, a key/value store that
// saveToIntent puts into the screen's intent and the Intent constructor rebuilds from it.
package com.microblink.liveness.uisettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.microblink.liveness.fragment.overlay.BaseOverlayController;
import com.microblink.liveness.fragment.overlay.components.settings.OverlayCameraSettings;
import com.microblink.liveness.view.recognition.ScanResultListener;

public abstract class UISettings<T extends BaseOverlayController> {
    private static final String INTENT_KEY = "com.microblink.liveness.uisettings.UISettings";
    private static final String flagSecureKey = createKey("UISettings", "flagSecure");

    private final Bundle values = new Bundle();

    protected UISettings() {
    }

    protected UISettings(Intent intent) {
        Bundle saved = intent.getBundleExtra(INTENT_KEY);
        if (saved != null) {
            saved.setClassLoader(getClass().getClassLoader());
            values.putAll(saved);
        }
    }

    protected static String createKey(String prefix, String name) {
        return prefix + "." + name;
    }

    protected void putValue(String key, int value) {
        values.putInt(key, value);
    }

    protected void putValue(String key, Parcelable value) {
        values.putParcelable(key, value);
    }

    /** The Parcelable stored under key, or null. */
    @SuppressWarnings("deprecation")
    protected Parcelable getValue(String key) {
        return values.getParcelable(key);
    }

    protected int getIntValue(String key, int defaultValue) {
        return values.getInt(key, defaultValue);
    }

    public OverlayCameraSettings getCameraSettings() {
        return new OverlayCameraSettings.Builder().build();
    }

    public void setUsingFlagSecure(boolean usingFlagSecure) {
        values.putBoolean(flagSecureKey, usingFlagSecure);
    }

    public boolean isUsingFlagSecure() {
        return values.getBoolean(flagSecureKey);
    }

    public void saveToIntent(Intent intent) {
        intent.putExtra(INTENT_KEY, new Bundle(values));
    }

    public abstract Class<?> getTargetActivity();

    public abstract T createOverlayController(Activity activity, ScanResultListener scanResultListener);
}
