/*
 * Holds the settings for a liveness scanning session and carries them across an Intent to
 * LivenessActivity. Each setter stores one value under its own key through the inherited putValue.
 * saveToIntent writes the inherited settings and then the recognizer transferable, and the Intent
 * constructor rebuilds both on the activity side. createOverlayController reads the stored values
 * back, falling back to defaults for any that were never set, and combines them into the overlay
 * settings, the view and the controller.
 */
package com.microblink.liveness.uisettings;

import android.app.Activity;
import android.content.Intent;

import com.microblink.liveness.activity.LivenessActivity;
import com.microblink.liveness.entities.recognizers.liveness.LivenessRecognizerTransferable;
import com.microblink.liveness.fragment.overlay.liveness.LivenessOverlayController;
import com.microblink.liveness.fragment.overlay.liveness.LivenessOverlaySettings;
import com.microblink.liveness.fragment.overlay.liveness.ui.LivenessOverlayStrings;
import com.microblink.liveness.fragment.overlay.liveness.ui.LivenessOverlayView;
import com.microblink.liveness.image.DebugImageListener;
import com.microblink.liveness.secured.LivenessLayoutIds;
import com.microblink.liveness.uisettings.options.BeepSoundUIOptions;
import com.microblink.liveness.uisettings.options.DebugImageListenerUIOptions;
import com.microblink.liveness.uisettings.options.SplashScreenUIOptions;
import com.microblink.liveness.uisettings.options.StringsUIOptions;
import com.microblink.liveness.uisettings.options.StyleUIOptions;
import com.microblink.liveness.view.recognition.ScanResultListener;

/**
 * Details about scanning session that will be used with {@link LivenessActivity}.
 */
public final class LivenessUISettings extends UISettings<LivenessOverlayController> implements
        DebugImageListenerUIOptions,
        SplashScreenUIOptions,
        BeepSoundUIOptions,
        StyleUIOptions,
        StringsUIOptions<LivenessOverlayStrings> {

    // image listener key
    private static final String debugImageListenerKey = UISettings.createKey("LivenessUISettings",
            "imageListener");
    /**
     * Every key is built by createKey with the same class prefix, so values from these settings
     * stay apart from other entries in the same intent.
     */
    private static final String splashResourceKey = UISettings.createKey("LivenessUISettings",
            "splashResource");
    private static final String beepResourceKey = UISettings.createKey("LivenessUISettings",
            "beepResource");
    private static final String styleKey = UISettings.createKey("LivenessUISettings",
            "style");
    private static final String stringsKey = UISettings.createKey("LivenessUISettings",
            "strings");

    /**
     * Set in both constructors and never reassigned; it is passed on to the intent and to the
     * overlay settings builder.
     */
    private final LivenessRecognizerTransferable livenessRecognizerTransferable;

    public LivenessUISettings(LivenessRecognizerTransferable livenessRecognizerTransferable) {
        this.livenessRecognizerTransferable = livenessRecognizerTransferable;
    }

    /**
     * Get the {@link LivenessRecognizerTransferable} object used in current scanning session
     *
     * @return {@link LivenessRecognizerTransferable} object used in current scanning session
     */
    public LivenessRecognizerTransferable getLivenessRecognizerTransferable() {
        return livenessRecognizerTransferable;
    }

    @Override
    public Class<?> getTargetActivity() {
        return LivenessActivity.class;
    }

    @Override
    public void saveToIntent(Intent intent) {
        // Inherited values are written before the transferable; the Intent constructor reads them
        // back in the same two steps, super(intent) and then createFromIntent.
        super.saveToIntent(intent);

        livenessRecognizerTransferable.saveToIntent(intent);
    }

    @Override
    public final void setBeepSoundResourceID(int resourceID) {
        // Read back in createOverlayController with a default of 0 when this setter was never
        // called.
        putValue(beepResourceKey, resourceID);
    }

    @Override
    public final void setDebugImageListener(DebugImageListener listener) {
        putValue(debugImageListenerKey, listener);
    }

    @Override
    public void setOverlayViewStyle(int style) {
        putValue(styleKey, style);
    }

    @Override
    public final void setSplashScreenLayoutResourceID(int layoutResourceID) {
        putValue(splashResourceKey, layoutResourceID);
    }

    @Override
    public LivenessOverlayController createOverlayController(Activity activity, final ScanResultListener scanResultListener) {

        // Unset values fall back to defaults. For example, with no splash screen set, getIntValue
        // returns LivenessLayoutIds.splashScreenLayout; with no beep set, the beep resource is 0.
        LivenessOverlaySettings livenessOverlaySettings =  new LivenessOverlaySettings.Builder(livenessRecognizerTransferable)
                .setCameraSettings(getCameraSettings())
                .setSplashScreenLayoutResourceId(getIntValue(splashResourceKey, LivenessLayoutIds.splashScreenLayout))
                .setBeepSoundResourceId(getIntValue(beepResourceKey, 0))
                .setDebugImageListener((DebugImageListener) getValue(debugImageListenerKey))
                .build();
        
        // The strings value is cast straight to LivenessOverlayStrings, so only setStrings should
        // write under stringsKey. The style defaults to 0 when setOverlayViewStyle was never
        // called.
        LivenessOverlayView livenessOverlayView = new LivenessOverlayView(
                (LivenessOverlayStrings) getValue(stringsKey),
                getIntValue(styleKey, 0)
        );

        return new LivenessOverlayController(
                livenessOverlaySettings,
                scanResultListener,
                livenessOverlayView
        );
    }

    @Override
    public void setStrings(LivenessOverlayStrings strings) {
        putValue(stringsKey, strings);
    }

    public LivenessUISettings(Intent intent) {
        super(intent);

        // The intent must have been filled by saveToIntent; otherwise the transferable is missing
        // and construction fails with IllegalStateException instead of leaving the final field
        // null.
        livenessRecognizerTransferable = LivenessRecognizerTransferable.createFromIntent(intent);

        if (livenessRecognizerTransferable == null) {
            throw new IllegalStateException("Expected LivenessRecognizerTransferable object does not exist in the intent!");
        }
    }
}
